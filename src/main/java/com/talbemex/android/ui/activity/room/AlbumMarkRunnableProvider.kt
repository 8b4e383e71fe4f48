/*
 * Builds a Runnable that hides the activity's mark_unclick_prompt_text when run; the safe call
 * skips a missing view.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R

class AlbumMarkRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable { activity.findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility = View.GONE }
    }
}
