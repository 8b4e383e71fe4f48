/*
 * Holds one live session's start time, end time and peak viewers.
 */
package com.talbemex.android.bean

data class RoomRecordBean(
    val id: Int,
    val startTime: Long, //开始时间
    val endTime: Long, //结束时间
    val memberCount: Int //最大观看人数
)
