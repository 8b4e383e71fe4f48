/*
 * Contract SignUpPresenter relies on: mobile is read on each sendSms call.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface ISignUpView : IBaseView {

    val mobile: String

    fun sendCodeSuccess()
}
