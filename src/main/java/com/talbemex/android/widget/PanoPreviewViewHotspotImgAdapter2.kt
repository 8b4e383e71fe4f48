/*
 * Builds a MultiTypeAdapter that takes the preview view's hotspot image items as its list.
 */
package com.talbemex.android.widget

import com.drakeet.multitype.MultiTypeAdapter

class PanoPreviewViewHotspotImgAdapter2(private val view: PanoPreviewView) : () -> MultiTypeAdapter {
    override fun invoke(): MultiTypeAdapter {
        return MultiTypeAdapter(view.mHotspotImgItems)
    }
}
