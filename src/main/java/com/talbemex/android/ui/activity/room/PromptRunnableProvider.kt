/*
 * Builds a Runnable that hides prompt_text and resets the activity's mPromptDelay to 0L, even when
 * the view is missing.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

class PromptRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable {
            activity.findViewById<TextView>(R.id.prompt_text)?.visibility = View.GONE
            activity.mPromptDelay = 0L
        }
    }


}
