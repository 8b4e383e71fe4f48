package com.talbemex.android.ui.activity.album.bean

import java.io.Serializable

data class CopyAssetsReq(
    val assets: ArrayList<AssetReq>
) : Serializable {
    /**
     * Only productId is var; the other fields are fixed once constructed.
     */
    data class AssetReq(
        val name: String,// 名字
        var productId: Int,// 产品id
        val type: Int,// 资产类型
        val url: String,// 资源地址
        val width: Int,// 照片 宽
        val height: Int// 照片 高
    ) : Serializable
}
