/*
 * Each call returns a new Runnable that hides the prompt text and then sets mPromptDelay back to
 * zero.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

internal typealias PromptRunnableProvider = () -> Runnable

internal fun LiveFragment.promptRunnableProvider(): PromptRunnableProvider = {
    Runnable {
        view!!.findViewById<TextView>(R.id.prompt_text)?.visibility = View.GONE
        // This runs even when the view lookup returns null.
        mPromptDelay = 0L
    }
}
