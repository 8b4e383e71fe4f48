/*
 * View callback that receives a LiveStatusBean together with an integer live_type.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.LiveStatusBean

interface IJoinRoomView : IBaseView {
    fun getLiveStatusSuccess(live_type: Int, liveStatus: LiveStatusBean)

}
