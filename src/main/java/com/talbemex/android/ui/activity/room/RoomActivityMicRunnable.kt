/*
 * When run, hides the mic prompt text; if that view is missing from the layout, nothing happens.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView

import com.talbemex.android.R

class RoomActivityMicRunnable(private val initializer: RoomActivityMicRunnableInit) : Runnable {

    override fun run() {
        initializer.activity.findViewById<TextView>(R.id.mic_prompt_text)?.visibility =
            View.GONE
    }
}
