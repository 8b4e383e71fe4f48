package com.talbemex.android.data.protocol

/**
 * @Description: 保存设备ID请求参数
 */
data class SaveDeviceInfoReq(val deviceId: String)
