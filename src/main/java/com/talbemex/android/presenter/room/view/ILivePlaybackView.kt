/*
 * View callbacks that receive live info as a LiveBean and live status as a LiveStatusBean.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface ILivePlaybackView : IBaseView {
    fun getLiveInfoSuccess(liveInfo: com.talbemex.android.bean.LiveBean)

    fun getLiveStatusSuccess(liveStatusBean: com.talbemex.android.bean.LiveStatusBean)

}
