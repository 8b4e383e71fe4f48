/*
 * Carries one room message; offsetTime defaults to ImMsgExt.time, read again at each construction.
 */
package com.talbemex.android.bean

import com.talbemex.android.ext.ImMsgExt

data class RoomImMsgBean(
    var type: Int = 0,
    val action: Int,
    var to: String = "",
    var payload: ArrayList<Any> = arrayListOf(),
    var offsetTime: Int = ImMsgExt.time
){

}
