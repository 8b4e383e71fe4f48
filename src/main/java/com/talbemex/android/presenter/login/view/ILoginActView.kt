/*
 * Contract for a login-activity screen; its only extra callback receives the result of an app
 * update check.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.CheckForUpdateResult

interface ILoginActView : IBaseView {

    fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult)

}
