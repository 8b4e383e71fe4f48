/*
 * Contract a find-password screen implements to request a code.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface IFindPasswordView : IBaseView {

    fun getMobile(): String

    fun sendCodeSuccess()
}
