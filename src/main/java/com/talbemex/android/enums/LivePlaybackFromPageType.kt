package com.talbemex.android.enums

/**
 * 打开直播/回播页面的来源
 */
enum class LivePlaybackFromPageType(val type: Int) {
    TYPE_PLAYBACK_MANAGE(0),//回播管理
    TYPE_JOIN_ROOM(1),//加入房间
    TYPE_FIND(2)//发现
}
