/*
 * Each call gives a new Runnable that hides the unclick prompt text. requireView throws if the
 * fragment has no view, while a missing TextView is skipped.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

class MarkRunnableFactory(private val fragment: LiveFragment) : (() -> Runnable) {
    override fun invoke(): Runnable = Runnable {
        fragment.requireView().findViewById<TextView?>(R.id.mark_unclick_prompt_text)?.visibility =
            View.GONE
    }
}
