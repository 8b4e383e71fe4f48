/*
 * Produces a new, empty list of assets for image preview.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

object ImgPreviewItemsInitializer : Function0<ArrayList<AssetBean>> {
    override fun invoke(): ArrayList<AssetBean> {
        return ArrayList()
    }
}
