/*
 * When run, hides the mark prompt text; if that view is missing from the layout, nothing happens.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView

import com.talbemex.android.R

class RoomActivityMarkRunnable(private val initializer: RoomActivityMarkRunnableInit) : Runnable {

    override fun run() {
        initializer.activity.findViewById<TextView>(R.id.mark_prompt_text)?.visibility =
            View.GONE
    }
}
