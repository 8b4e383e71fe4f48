/*
 * When run, removes the first child of user_enter_layout, provided that layout exists on screen.
 */
package com.talbemex.android.ui.activity.room

import android.widget.LinearLayout

import com.talbemex.android.R

class RoomActivityUserEnterRunnable(private val initializer: RoomActivityUserEnterRunnableInit) :
    Runnable {
    override fun run() {
        initializer.activity.findViewById<LinearLayout>(R.id.user_enter_layout)?.removeViewAt(0)
    }

}
