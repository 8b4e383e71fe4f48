/*
 * Join record whose liveId is fixed while roomName and thumbUrl can be reassigned.
 */
package com.talbemex.android.bean

data class JoinRoomRecordBean(
    var roomName: String,
    val liveId: Int,
    var thumbUrl: String,
)
