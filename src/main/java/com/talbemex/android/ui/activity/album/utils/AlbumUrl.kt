/*
 * Relative path constants for the album's asset and product requests.
 */
package com.talbemex.android.ui.activity.album.utils

/**
 * 相册接口列表静态URL
 */
object AlbumUrl {
    const val AssetList = "assets"
    const val Creat_Asset = "products"
}
