/*
 * Declares what the mine screen's view receives from MinePresenter: an update-check result, logout
 * success and the untyped avatar-upload result.
 */
package com.talbemex.android.presenter.mine.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.CheckForUpdateResult

interface IMineView : IBaseUserView {

    /**
     * 检测更新
     */
    fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult)

    /**
     * 登录退出成功
     */
    fun loginOutSuccess()

    /**
     * 头像上传成功
     */
    fun uploadAvaterSuccess(result: Any)

}
