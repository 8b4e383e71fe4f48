/*
 * Handles a page change in the hotspot image pager: it reports the new index to the listener and
 * resets the reported matrix to a default ImgMatrixBean as JSON. It then updates the index label,
 * reapplies the matrix and posts an adapter refresh to the pager. Finally it records the position
 * as the last one shown.
 */
package com.talbemex.android.widget

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.bean.ImgMatrixBean

class PanoPreviewViewHotspotImgPageCallback(val view: PanoPreviewView) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        view.mListener?.hotspotImgSwitchCallback(position)
        view.mListener?.hotspotImgChangedCallback(Gson().toJson(ImgMatrixBean()))

        view.findViewById<TextView>(R.id.hotspot_img_index_text)?.apply {
            // Position is zero-based, so the first of 5 images reads as 1 and 5.
            text = view.context.getString(R.string.pano_preview_hotspot_img_index,position + 1,view.mHotspotImgItems.size)
        }
        view.setHotspotImgMatrix()

        view.findViewById<ViewPager2>(R.id.hotspot_img_view_pager)?.post(PanoPreviewViewHotspotImgPageSelectedRunnable(this))

        view.mHotspotImgLastPosition = position
    }
}
