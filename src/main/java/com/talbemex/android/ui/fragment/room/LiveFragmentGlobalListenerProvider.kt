package com.talbemex.android.ui.fragment.room

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R
import com.talbemex.android.ext.getGlobalListener
import com.qmuiteam.qmui.kotlin.dip

/**
 * Delegate providers used by LiveFragment.
 */
internal typealias GlobalListenerProvider = () -> ViewTreeObserver.OnGlobalLayoutListener?

// Builds the keyboard layout listener; null while the fragment has no activity.
internal fun LiveFragment.globalListenerProvider(): GlobalListenerProvider = {
    activity?.getGlobalListener(
        { keyboardHeight: Int ->
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.setPadding(0, 0, 0, keyboardHeight)
        },
        {
            // Keyboard hidden: restore the fixed bottom padding, converted from 80dp to pixels
            // (160px at density 2.0), and show the chat again.
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.setPadding(0, 0, 0, dip(80))
            updateChatShowStatus(true)
        }
    )
}
