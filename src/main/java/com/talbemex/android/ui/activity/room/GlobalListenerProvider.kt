/*
 * Creates the live screen's keyboard layout listener. When the keyboard shows, the chat list gets
 * bottom padding equal to the reported height. When it hides, the padding resets to 80dp and chat
 * display is switched back on.
 */
package com.talbemex.android.ui.activity.room

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R
import com.talbemex.android.ext.getGlobalListener
import org.jetbrains.anko.dip

class GlobalListenerProvider(private val activity: LiveActivity) : Function0<ViewTreeObserver.OnGlobalLayoutListener> {
    override fun invoke(): ViewTreeObserver.OnGlobalLayoutListener {
        // Both callbacks look up chat_list_layout each time they run, so a missing view is skipped
        // instead of failing.
        return activity.getGlobalListener(
                showInvoke = { height ->
                    // 键盘改变后，消息列表改变
                        activity.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.setPadding(0, 0, 0, height)
                    }, dismissInvoke = {
                    //同上
                        activity.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.setPadding(0, 0, 0, activity.dip(80))
                        //键盘隐藏后显示聊天
                        activity.updateChatShowStatus(true)
                    }

        )
    }

}
