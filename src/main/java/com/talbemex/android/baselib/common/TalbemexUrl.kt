package com.talbemex.android.baselib.common

/**
 * The room id is appended straight after "room/", so the host value must carry its own trailing
 * slash.
 */
object TalbemexUrl {

    /*房间*/
    /**
     * 获取房间信息
     */
    val URL_ROOM = { roomId: Int ->
        "${BaseUrl.URL_TALBEMEX_HOST}room/$roomId"
    }

}
