/*
 * Callbacks a presenter uses to drive its screen: loading state, network or server errors, failure
 * messages.
 */
package com.talbemex.android.baselib.presenter.view

interface IBaseView {
    /**
     * 网络异常处理
     */
    fun noNetHandling()

    /**
     * 服务器异常处理
     */
    fun errorHandling()

    /**
     * 显示加载提示
     */
    fun showLoading()

    /**
     * 隐藏加载提示
     */
    fun hideLoading()

    fun showFailedMsg(failedMsg: String = "")
}
