/*
 * Wraps one playbackId, which may be null; data-class equality compares it.
 */
package com.talbemex.android.bean

data class RoomPlaybackBean constructor(
    val playbackId:String?
)
