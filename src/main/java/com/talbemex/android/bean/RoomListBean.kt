package com.talbemex.android.bean

/**
 * Summary of one live room in the list, including its last session.
 */
data class RoomListBean(
    val id: Int, //房间ID
    val roomId: Int, //房间号
    val name: String, //房间名称
    val status: Int, //状态
    val totalTime: Long, //累计直播时间
    val totalCount: Long, //累计访问
    val createDate: Long, //创建时间
    val updateDate: Long, //上次直播结束时间
    val record: RoomRecordBean //上次直播记录
)
