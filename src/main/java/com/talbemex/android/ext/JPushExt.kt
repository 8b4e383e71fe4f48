/*
 * Routes a push payload by its action string. "appointments" opens AppointmentActivity with the
 * extra's room id under key_room_id. "openUrl" copies title, link, image and description into a
 * UmShareBean and hands it to startWebAct.
 */
package com.talbemex.android.ext

import android.app.Activity

import com.talbemex.android.bean.JPushBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ui.activity.room.AppointmentActivity

import org.jetbrains.anko.startActivity

/**
 * 点击推送自定义消息 进入app
 */
fun Activity.jpushOpenedStartAct(jPushBean: JPushBean) {
    // Any other action string falls through and does nothing.
    when (jPushBean.action) {
        "appointments" -> {
            //预约跳转
            val liveId = jPushBean.extra.roomId
            startActivity<AppointmentActivity>("key_room_id" to liveId)
        }
        "openUrl" -> {
            val umShareBean = UmShareBean(
                jPushBean.extra.title,
                jPushBean.extra.link,
                jPushBean.extra.imageUrl,
                jPushBean.extra.description
            )
            startWebAct(umShareBean)
        }
    }
}
