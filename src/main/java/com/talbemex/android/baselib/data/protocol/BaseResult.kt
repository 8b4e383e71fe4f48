package com.talbemex.android.baselib.data.protocol

/**
 * 描述：后台返回的结果。用于 对比成功与失败
 */

class BaseResult<out T>(val success: Int, val message: String, val data: T)
