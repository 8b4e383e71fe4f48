/*
 * Declares the callbacks a presenter invokes on the account settings screen after nickname,
 * avatar, logout and update-check requests succeed.
 */
package com.talbemex.android.presenter.set.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.CheckForUpdateResult

interface IAccountSettingView : IBaseUserView {
    fun changNickNameSuccess(result: Any)

    fun uploadAvaterSuccess(result: Any)

    fun loginOutSuccess()

    fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult)
}
