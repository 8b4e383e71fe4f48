package com.talbemex.android.bean

/**
 * Unlike its GoodsBean field, this class is not Serializable.
 */
data class RoomAddBean(
    val id: Int,
    val roomId: Int,
    val name: String,
    val nickname: String,
    val status: Int,
    val totalTime: Long,
    val totalCount: Long,
    val createDate: Long,
    val updateDate: Long,
    val defaultGoods: GoodsBean,
    val record: RoomRecordBean
)
