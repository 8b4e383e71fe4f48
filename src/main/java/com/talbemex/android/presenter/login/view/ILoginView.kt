/*
 * Contract a login screen implements: it supplies login id, password and captcha, and receives the
 * user, verification image bytes and the wxLoginSuccess flag.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.UserBean

interface ILoginView : IBaseView {

    fun getLoginId(): String

    fun getPassWord(): String

    fun getCaptcha(): String

    fun getVerificationImage()

    fun loginSuccess(userBean: UserBean)

    fun updateVerificationImage(byteArray: ByteArray)

    fun wxLoginSuccess(isNew: Int)
}
