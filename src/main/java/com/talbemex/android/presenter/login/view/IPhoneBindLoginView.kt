package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.UserBean

interface IPhoneBindLoginView : IBaseView {
    val action: Int

    val phoneNumber: String

    val smsCode: String

    /**
     * Defaults to an empty string, so implementers need not override it.
     */
    val passWord: String
        get() = ""

    val isChina: Int

    fun sendCodeSuccess()

    fun wxBindMobileSuccess(userBean: UserBean)
}
