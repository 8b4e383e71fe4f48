package com.talbemex.android.baselib.data.listener

/**
 * 需要登录的接口请求结果回调
 */
interface IBaseUserApiResultListener : IBaseApiResultListener {
    /**
     * 登录失效
     */
    fun loginFailure()

    /**
     * 服务器升级
     */
    fun serverUpgrade() {}
}
