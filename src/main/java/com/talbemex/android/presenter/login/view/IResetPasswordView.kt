package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView

/**
 * View contract that supplies mobile, password and SMS code, and is told when each step succeeds.
 */
interface IResetPasswordView : IBaseView {

    val mobile: String

    val password: String

    val smsCode: String

    fun sendCodeSuccess()

    fun resetPasswordSuccess()
}
