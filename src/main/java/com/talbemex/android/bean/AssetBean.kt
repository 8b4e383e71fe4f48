/*
 * Describes one stored asset with its size and dimensions; sort and isChecked can change, and
 * isChecked starts false.
 */
package com.talbemex.android.bean

import java.io.Serializable

data class AssetBean(
    val createdAt: Long,
    val productId: Int,
    val name: String,
    val updateAt: Long,
    val id: Int,
    var sort:Int,
    val url: String,
    val width: Int,
    val height: Int,
    val size: Int,
    var isChecked:Boolean = false
):Serializable
