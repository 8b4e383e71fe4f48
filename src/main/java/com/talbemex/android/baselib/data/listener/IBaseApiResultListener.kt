package com.talbemex.android.baselib.data.listener

/**
 * 接口请求结果回调
 */
interface IBaseApiResultListener {
    /**
     * 请求成功，result为返回的data
     */
    fun successful(result: Any)

    /**
     * 请求失败，failedMsg为服务器返回的提示
     */
    fun failed(failedMsg: String)

    /**
     * 服务器异常
     */
    fun error()

    /**
     * 网络异常
     */
    fun noNet()
}
