/*
 * Builds the hotspot image binder from three callbacks: a mask click is forwarded to the listener,
 * a second action hides the hotspot only while hotspots are clickable, and the third reports the
 * item's matrix data, read with the view's context.
 */
package com.talbemex.android.widget

import com.talbemex.android.ext.getMatrixData
import com.talbemex.android.widget.adapter.HotspotImgBinder

class PanoPreviewViewHotspotImgBinder2(private val view: PanoPreviewView) : () -> HotspotImgBinder {
    override operator fun invoke(): HotspotImgBinder {
        return HotspotImgBinder({
            view.mListener?.onHotspotImgMaskClickListener()
        }, {
            if (view.isHotSpotClickable) {
                view.hideHotSpot()
            }
        }, {
            view.mListener?.hotspotImgChangedCallback(it.getMatrixData(view.context))
        })
    }
}
