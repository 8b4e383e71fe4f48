/*
 * When run, hides the general prompt text; if that view is missing from the layout, nothing
 * happens.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView

import com.talbemex.android.R

class RoomActivityPromptRunnable(private val initializer: RoomActivityPromptRunnableInit) : Runnable {

    override fun run() {
        initializer.activity.findViewById<TextView>(R.id.prompt_text)?.visibility =
            View.GONE
    }
}
