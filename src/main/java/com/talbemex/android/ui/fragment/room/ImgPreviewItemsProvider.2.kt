/*
 * Singleton factory returning a new, empty, mutable asset list on every call.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.AssetBean

internal object ImgPreviewItemsProvider : Function0<ArrayList<AssetBean>> {
    override fun invoke(): ArrayList<AssetBean> {
        return  ArrayList()
    }
}
