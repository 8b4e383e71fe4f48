/*
 * Contract SignUpLoginPresenter relies on: its five properties are read on each call, before the
 * network check, and its two callbacks report success.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.UserBean

interface ISignUpLoginView : IBaseView {
    val mobile: String

    val smsCode: String

    val password: String

    val nickName: String

    val unionId : String

    fun sendCodeSuccess()

    fun signUpSuccess(userBean: UserBean)
}
