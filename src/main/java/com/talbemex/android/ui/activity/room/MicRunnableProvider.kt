/*
 * Builds a Runnable that hides mic_prompt_text when run; if the view isn't found, nothing happens.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

class MicRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable { activity.findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.GONE }
    }
}
