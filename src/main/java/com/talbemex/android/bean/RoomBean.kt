package com.talbemex.android.bean

import java.io.Serializable

/**
 * 房间。status：1 直播中，2 已结束；时间均为秒。默认排序为新建的在前(id从大到小)。
 */
data class RoomBean(
    val id: Int,
    val liveId: Int,
    val name: String,
    val presenter: String,
    val status: Int,
    val password: String?,
    var sharedTitle: String?,
    var sharedDescription: String?,
    val appointmentEnabled: Boolean,
    val allowRecommend: Boolean,
    val showProductsList: Boolean,
    var nextLiveAt: Long,
    var defaultProduct: ProductBean?,
    val defaultPlaybackId: Long,
    val defaultPlayback: PlaybackBean,
    var playbackCount: Int,
    var unreadPlaybackCount: Long,
    var unreadAppointmentCount: Int,
    val panoCount: Int,
    val albumCount: Int,
    val createdAt: Long?,
    val updatedAt: Long?,
    val modifiedAt: Long?,
    val lastAppointmentAt: Long?,
    val latestNewAppointmentTime: Long,
    val latestLiveStartTime: Long,
    val currentTime: Long,
    val latestRecord: LatestRecord?,
    var hasControlRight: Boolean = false
) : Serializable, Comparable<RoomBean> {

    /**
     * 最近一次直播
     */
    data class LatestRecord(val endedAt: Long) : Serializable

    override fun compareTo(other: RoomBean): Int = other.id.compareTo(id)
}
