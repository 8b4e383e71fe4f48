/*
 * When run, hides the fragment's prompt text view and resets mPromptDelay to 0; requireView throws
 * if the fragment has no view.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

   class PromptRunnable(val provider: PromptRunnableProvider) : Runnable {

         override fun run() {
            val promptTextView = provider.fragment.requireView().findViewById<TextView>(R.id.prompt_text)
            promptTextView?.visibility = View.GONE
            provider.fragment.mPromptDelay = 0L
        }
                    }
