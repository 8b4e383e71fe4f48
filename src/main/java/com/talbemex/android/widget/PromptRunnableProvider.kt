/*
 * Builds Runnables that hide the prompt text inside the panorama view.
 */
package com.talbemex.android.widget

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

internal class PromptRunnableProvider(private val panoView: PanoPreviewView) : () -> Runnable {

    /**
     * Does nothing if no such view is found.
     */
    override fun invoke(): Runnable = Runnable { panoView.findViewById<TextView>(R.id.pano_prompt_text)?.visibility = View.GONE }

}
