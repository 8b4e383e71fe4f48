/*
 * Contract a phone-binding screen implements: it supplies mobile, action and getIsChina values and
 * hears of a sent code.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface IPhoneBindView : IBaseView {

    fun getMobile(): String

    fun getAction(): Int

    fun getIsChina(): Int

    fun sendSmsCodeSuccess()
}
