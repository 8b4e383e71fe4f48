/*
 * Sets the chat list's bottom padding to the given pixel value and the other sides to zero,
 * skipping a missing layout.
 */
package com.talbemex.android.ui.fragment.room

import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R

class ChatPaddingListener(private val fragment: LiveFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fragment.requireView().findViewById<ConstraintLayout?>(R.id.chat_list_layout)
            ?.setPadding(0, 0, 0, p1)
    }

}
