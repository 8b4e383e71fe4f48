/*
 * Each call returns a new Runnable that hides the mic prompt text; view!! throws if the fragment
 * view is gone.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

internal typealias MicRunnableProvider = () -> Runnable

internal fun LiveFragment.micRunnableProvider(): MicRunnableProvider = {
    Runnable {
        view!!.findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.GONE
    }
}
