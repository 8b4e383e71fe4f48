/*
 * View callbacks that receive a UserSigBean and a LiveBean, each through its own success method.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface ILiveView : IBaseView {
    fun getUserSigSuccess(userSigBean: com.talbemex.android.bean.UserSigBean)

    fun getLiveInfoSuccess(liveInfo: com.talbemex.android.bean.LiveBean)

}
