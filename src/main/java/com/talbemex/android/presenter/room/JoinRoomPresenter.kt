/*
 * Presenter that fetches a live's status by id through LiveRepository.INSTANCE and passes it to
 * the join-room view. The request is skipped when checkNetWork() returns false, and it is wrapped
 * in the loading indicator.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.presenter.room.view.IJoinRoomView

class JoinRoomPresenter : BasePresenter<IJoinRoomView>() {

    /**
     * 获取直播状态
     */
    fun getLiveStatus(liveId: Int) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        LiveRepository.INSTANCE.getLiveStatus(liveId,object : IBaseApiResultListener{
            override fun successful(result: Any) {
                // The liveId goes back with the status, so the view can match the result to its
                // request. The status is delivered before the indicator is hidden.
                mView.getLiveStatusSuccess(liveId,result as LiveStatusBean)
                mView.hideLoading()
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideLoading()
                mView.noNetHandling()
            }
        })
    }
}
