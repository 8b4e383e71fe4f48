/*
 * Provider that returns a new empty AssetBean list on each call, never shared.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.AssetBean

internal typealias ImgPreviewItemsProvider = () -> ArrayList<AssetBean>

internal val imgPreviewItemsProvider: ImgPreviewItemsProvider = { ArrayList() }
