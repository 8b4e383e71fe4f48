/*
 * Builds a global layout listener through getGlobalListener, passing two callbacks that set the
 * chat list layout's bottom padding. The first callback applies the padding value it is given. The
 * second restores a fixed 80dp bottom padding and returns the chat display to its default state.
 * Each callback does nothing to the layout if the view is absent.
 */
package com.talbemex.android.ui.activity.room

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R
import com.talbemex.android.ext.getGlobalListener
import org.jetbrains.anko.dip

internal class GlobalLayoutListenerFactory(private val roomActivity: RoomActivity) : () -> ViewTreeObserver.OnGlobalLayoutListener {
    override fun invoke(): ViewTreeObserver.OnGlobalLayoutListener {
        return roomActivity.getGlobalListener(
            { padding ->
                roomActivity.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.setPadding(0, 0, 0, padding)
            },
            {
                roomActivity.findViewById<ConstraintLayout>(R.id.chat_list_layout)
                    ?.setPadding(0, 0, 0, roomActivity.dip(80))
                roomActivity.updateChatShowStatus(isShowDefault = true)
            }
        )
    }
}
