/*
 * Serializable request body listing assets by id and productId, each with a sort value.
 */
package com.talbemex.android.ui.activity.album.bean

import java.io.Serializable

data class SortAssetsReq(
    val assets: ArrayList<AssetsReq>
) : Serializable {
    data class AssetsReq(
        val sort: Int,
        val productId: Int,// 产品id
        val id: Int
    ) : Serializable
}
