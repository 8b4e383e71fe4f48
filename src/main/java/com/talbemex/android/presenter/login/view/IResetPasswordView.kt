/*
 * Contract a reset-password screen implements: it supplies mobile, password and SMS code, and
 * hears when the code is sent and when the reset is done.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface IResetPasswordView : IBaseView {

    fun getMobile(): String

    fun getPassword(): String

    fun getSmsCode(): String

    fun sendCodeSuccess()

    fun resetPasswordSuccess()
}
