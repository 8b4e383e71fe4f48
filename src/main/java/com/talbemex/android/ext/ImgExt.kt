/*
 * Turns stored image paths into full URLs by their prefix, and appends an imageView2 resize query
 * to build thumbnail URLs.
 */
package com.talbemex.android.ext

import com.talbemex.android.baselib.common.Constants

/**
 * 获取图片完整地址
 */
fun String.getImgUrl(): String {
    // Blank input comes back unchanged, "http" strings pass through, "oms" paths get the OMS base
    // and anything else gets the media base.
    return if (this.isBlank()) this
    else if (this.startsWith("http")) {
        this
    } else if (this.startsWith("oms")) {
        ("${Constants.URL_OMS_DATA_BASE}${this}")
    } else {
        "${Constants.URL_MEDIA_BASE}$this"
    }
}

/**
 * 获取图片 压缩显示
 * width 宽度
 * height 高度
 */
fun String.getCompressionImgUrl(width: Int = 200, height: Int = 200): String {
    // Height 0 asks for width only, e.g. width 200 gives ?imageView2/2/w/200/format/jpg.
    return if (height == 0) {
        getImgUrl() + "?imageView2/2/w/$width/format/jpg"
    } else {
        getImgUrl() + "?imageView2/1/w/$width/h/$height/format/jpg"
    }
}
