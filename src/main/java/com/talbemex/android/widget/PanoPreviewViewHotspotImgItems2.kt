/*
 * Supplies a new empty list of hotspot image-text items on each call.
 */
package com.talbemex.android.widget

import com.talbemex.android.bean.HotspotBean

object PanoPreviewViewHotspotImgItems2 : () -> ArrayList<HotspotBean.ImgTextBean> {
    override fun invoke(): ArrayList<HotspotBean.ImgTextBean> {
        return arrayListOf()
    }

}
