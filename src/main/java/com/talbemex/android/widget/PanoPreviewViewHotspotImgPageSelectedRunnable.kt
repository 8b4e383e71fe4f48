/*
 * Run posted on the pager, it refreshes the whole hotspot image adapter.
 */
package com.talbemex.android.widget

class PanoPreviewViewHotspotImgPageSelectedRunnable(private val callback: PanoPreviewViewHotspotImgPageCallback) : Runnable {
    override fun run() {
        callback.view.mHotspotImgAdapter.notifyDataSetChanged()
    }
}
