/*
 * Each call returns a new Runnable that hides the mark prompt text; view!! throws if the fragment
 * view is gone.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

internal typealias MarkRunnableProvider = () -> Runnable

internal fun LiveFragment.markRunnableProvider(): MarkRunnableProvider = {
    Runnable {
        view!!.findViewById<TextView>(R.id.mark_prompt_text)?.visibility = View.GONE
    }
}
