/*
 * Supplies, on each call, a Runnable that hides the room activity's mark prompt text view if that
 * view exists in the layout.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

internal class AlbumMarkRunnableFactory(private val roomActivity: RoomActivity) : () -> Runnable {
    override fun invoke(): Runnable {
        return Runnable {
            roomActivity.findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility = View.GONE
        }
    }
}
