/*
 * Serializable request body listing assets, each given by id with a name and productId.
 */
package com.talbemex.android.ui.activity.album.bean

import java.io.Serializable

data class MoveAssetsReq(
    val assets: ArrayList<AssetsReq>
) : Serializable {
    data class AssetsReq(
        val name: String,// 名字
        val productId: Int,// 产品id
        val id: Int
    ) : Serializable
}
