package com.talbemex.android.bean

import java.io.Serializable

/**
 * Serializable, so any added field must be too. dataHash defaults to empty.
 */
data class GoodsBean(
    val id: Int,
    val type: Int, //类型
    val dataId: Int, //数据ID
    val dataHash: String = "",
    val name: String,
    val thumb: String,
    val authorName: String
): Serializable
