package com.talbemex.android.ext

import com.talbemex.android.bean.RoomImMsgBean

/**
 * Singleton holding one shared group id, time and list; every reader sees the same list.
 */
object ImMsgExt {

    var time: Int = 0

    var groupId: String = ""

    var imMsgList: ArrayList<RoomImMsgBean> = arrayListOf()

}
