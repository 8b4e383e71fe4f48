/*
 * Builds Runnables that zero mViewTime, then pass mHlookat, mVlookat and mFov to the listener, if
 * one is set.
 */
package com.talbemex.android.widget

internal class ViewChangeRunnableProvider(private val panoView: PanoPreviewView) : () -> Runnable {

    override fun invoke(): Runnable {
        return Runnable {
            panoView.mViewTime = 0
            panoView.mListener?.krpViewChangeCallback(panoView.mHlookat, panoView.mVlookat, panoView.mFov)
        }

    }

}
