/*
 * Adds a callback for a failed login to the base view contract.
 */
package com.talbemex.android.baselib.presenter.view

interface IBaseUserView : IBaseView {
    /**
     * 登录失败
     */
    fun loginFailure()
}
