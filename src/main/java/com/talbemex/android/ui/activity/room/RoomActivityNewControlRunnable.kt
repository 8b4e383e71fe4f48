/*
 * Slides the new-control button up out of view and hides it once the slide ends.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button

import com.talbemex.android.R

class RoomActivityNewControlRunnable(private val initializer: RoomActivityNewControlRunnableInit) : Runnable {

    override fun run() {
        val newControlBtn: Button? = initializer.activity.findViewById(R.id.new_control_btn)
        // A button that exists but is not shown is left alone; a missing button falls through, and
        // the later safe calls then do nothing.
        if (newControlBtn != null && !newControlBtn.isShown) {
            return
        }
        // Moves only along the y axis, from 0 to -300, so the button slides 300 pixels upward.
        val animation: Animation = TranslateAnimation(0f, 0f, 0f, -300f)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            // A view animation does not move the view's real layout position, so without GONE here
            // the button would show again in its old place.
            override fun onAnimationEnd(animation: Animation?) {
                initializer.activity.findViewById<Button>(R.id.new_control_btn)?.visibility =
                    View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        animation.duration = 300L
        initializer.activity.findViewById<Button>(R.id.new_control_btn)?.startAnimation(animation)
    }
}
