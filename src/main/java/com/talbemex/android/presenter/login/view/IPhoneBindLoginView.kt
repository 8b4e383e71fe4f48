/*
 * Contract for a screen that binds a phone number by SMS code; getPassWord has a default body, so
 * implementers need not override it.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.UserBean

interface IPhoneBindLoginView : IBaseView {
    val action: Int

    fun getPhoneNumber(): String

    fun getSmsCode(): String

    fun getPassWord(): String = ""

    fun getIsChina(): Int

    fun sendCodeSuccess()

    fun wxBindMobileSuccess(userBean: UserBean)
}
