/*
 * Builds a Runnable that hides mark_prompt_text. The view is looked up when the Runnable runs, and
 * it does nothing if the view is absent.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

class MarkRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable {
            val textView = activity.findViewById<TextView>(R.id.mark_prompt_text)
            if (textView != null) {
                textView.visibility = View.GONE
            }

        }
    }
}
