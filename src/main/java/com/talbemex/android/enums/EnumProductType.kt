package com.talbemex.android.enums

/**
 * 房间内容类型(ProductBean.type)
 */
enum class EnumProductType(val type: Int) {
    TYPE_PANO(0),//全景
    TYPE_ALBUM(1),//相册
    TYPE_WEB(2)//网页
}
