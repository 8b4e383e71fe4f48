/*
 * Builds a Runnable that, when run, removes the first child of user_enter_layout; the safe call
 * skips a missing layout.
 */
package com.talbemex.android.ui.activity.room

import android.widget.LinearLayout
import com.talbemex.android.R

class UserEnterRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable {
            activity.findViewById<LinearLayout>(R.id.user_enter_layout)?.removeViewAt(0)
        }
    }

}
