/*
 * Waits briefly, then refreshes the panorama's scene list on the UI thread.
 */
package com.talbemex.android.widget

import org.jetbrains.anko.runOnUiThread

internal class SceneListRunnable(private val panoView: PanoPreviewView) : Runnable {
    override fun run() {
        // Sleeps on whichever thread calls run(); only the refresh below is posted to the UI
        // thread.
        Thread.sleep(200)
        panoView.context.runOnUiThread {
            panoView.mSceneAdapter.notifyDataSetChanged()
        }
    }
}
