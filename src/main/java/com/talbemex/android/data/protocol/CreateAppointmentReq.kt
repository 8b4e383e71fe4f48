package com.talbemex.android.data.protocol

/**
 * @Description: 添加顾客预约请求参数
 */
data class CreateAppointmentReq(val liveId: String, val name: String, val mobile: String)
