/*
 * Each call returns a new Runnable that removes child index 0 from the user-enter layout.
 */
package com.talbemex.android.ui.fragment.room

import android.widget.LinearLayout
import com.talbemex.android.R

internal typealias UserEnterRunnableProvider = () -> Runnable

// Drops the oldest user-enter notice.
internal fun LiveFragment.userEnterRunnableProvider(): UserEnterRunnableProvider = {
    Runnable {
        // This throws if the fragment has no view when the Runnable runs.
        view!!.findViewById<LinearLayout>(R.id.user_enter_layout)?.removeViewAt(0)
    }
}
