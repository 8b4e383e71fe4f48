/*
 * Request body that holds one entry for each playback, pairing its ID with a read flag.
 */
package com.talbemex.android.data.protocol

/**
 * @Description: 将回看列表设置为已读请求参数
 */
data class UpDataPlayBackReadReq(val playbacks: ArrayList<PlayBackReadReq>) {
    data class PlayBackReadReq(val isRead: Boolean, val id: Int)
}
