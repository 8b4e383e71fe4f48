/*
 * Glide loaders for ImageView that share the no-thumb image for error and loading states. Relative
 * paths get a base URL: the media base in most cases, and the OMS base for paths starting with
 * "oms" in loadThumbnail. Thumbnail loaders append an imageView2 query asking for a resized jpg.
 */
package com.talbemex.android.baselib.ext

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talbemex.android.baselib.R
import com.talbemex.android.baselib.common.Constants

fun ImageView.load(url: String, isPlaceholder: Boolean = true) {
    Glide.with(context)
            .load(url)
            .error(R.mipmap.ic_no_thumb)// error图片
            .placeholder(
                    if (isPlaceholder) R.mipmap.ic_no_thumb else R.color.transparent
            )// 加载中图片
            .into(this)
}

fun ImageView.loadAvatar(url: String) {
    var endUrl = url
    // Any URL starting with "http", including https, is used unchanged; "u/1.png" becomes
    // URL_MEDIA_BASE + "u/1.png".
    if (!endUrl.startsWith("http"))
        endUrl = Constants.URL_MEDIA_BASE + endUrl

    // The URL is already absolute here, so stringStart leaves it alone, and the default avatar
    // serves as both the error and the loading image.
    this.loadThumbnail(50, 50, endUrl, true, R.drawable.default_avatar)
}

fun ImageView.loadImage(url: String) {
    // The base is prefixed unconditionally, so only relative paths suit this loader.
    Glide.with(context)
            .load(Constants.URL_MEDIA_BASE + url)
            .error(R.mipmap.ic_no_thumb)// error图片
            .placeholder(R.mipmap.ic_no_thumb)// 加载中图片
            .into(this)
}

fun ImageView.loadThumb(url: String) {
    Glide.with(context)
            .load(url)
            .error(R.mipmap.ic_no_thumb)// error图片
            .placeholder(R.mipmap.ic_no_thumb)// 加载中图片
            .into(this)
}

fun ImageView.loadQiNiuThumbnail(url: String) {
    val newUrl = formatQiNiuUrl(url, 1)
    Glide.with(context)
            .load(newUrl)
            .error(R.mipmap.ic_no_thumb)// error图片
            .placeholder(R.mipmap.ic_no_thumb)// 加载中图片
            .into(this)
}

fun ImageView.loadWaterFallThumbnail(url: String) {
    val newUrl = formatQiNiuUrl(url, 2)
    Glide.with(context)
            .load(newUrl)
            .error(R.mipmap.ic_no_thumb)// error图片
            .placeholder(R.mipmap.ic_no_thumb)// 加载中图片
            .into(this)
}

private fun formatQiNiuUrl(url: String, type: Int): String {
    // Absolute URLs are returned without any resize suffix.
    if (url.startsWith("http")) {
        return url
    }
    // Type 1 requests 200x200; any other type fixes only the height at 200.
    return if (type == 1) {
        Constants.URL_MEDIA_BASE + url + "?imageView2/1/w/200/h/200/format/jpg"
    } else {
        Constants.URL_MEDIA_BASE + url + "?imageView2/2/h/200/format/jpg"
    }

}

private fun stringStart(url: String): String {
    if (url.startsWith("http")) {
        return url
    }
    // Example: "oms/a.jpg" becomes URL_OMS_DATA_BASE + "oms/a.jpg".
    return when {
        url.startsWith("oms") -> {
            Constants.URL_OMS_DATA_BASE + url
        }
        else -> Constants.URL_MEDIA_BASE + url
    }
}

/**
 * 加载七牛缩略图
 */
fun ImageView.loadThumbnail(width: Int, height: Int = 0, url: String, isPlaceholder: Boolean = true, errorImg: Int = R.mipmap.ic_no_thumb) {
    // A height of 0 yields a width-only suffix; width 50 and height 50 yield
    // "?imageView2/1/w/50/h/50/format/jpg". The suffix is appended even to absolute URLs.
    val widthMode = if (height == 0) {
        "?imageView2/2/w/" + width + "/format/jpg"
    } else {
        "?imageView2/1/w/" + width + "/h/" + height + "/format/jpg"
    }
    Glide.with(context)
            .load(stringStart(url) + widthMode)
            .error(errorImg)// error图片
            .placeholder(if (isPlaceholder) errorImg else R.color.transparent)// 加载中图片
            .into(this)
}

fun ImageView.loadGif(byteArray: ByteArray) {
    // asGif makes Glide decode the bytes as an animated GIF rather than a still bitmap.
    Glide.with(context)
            .asGif()
            .load(byteArray)
            .into(this)
}

fun ImageView.loadGif(resourceId: Int) {
    Glide.with(context)
            .asGif()
            .load(resourceId)
            .into(this)
}
