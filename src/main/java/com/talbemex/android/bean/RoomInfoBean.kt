package com.talbemex.android.bean

/**
 * Unlike its GoodsBean field, this class is not Serializable.
 */
data class RoomInfoBean(
    val id: Int,
    val roomId: Int,
    val name: String,
    val nickname: String,
    val maxUsers: Long,
    val maxDuration: Long,
    val defaultGoods: GoodsBean
)
