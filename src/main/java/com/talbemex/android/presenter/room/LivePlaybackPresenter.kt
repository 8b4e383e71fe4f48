/*
 * Presenter that fetches live info and live status for playback through LiveRepository.INSTANCE.
 * Both methods take isShowLoading, which gates the loading indicator and all failure reporting.
 * When it is false, failed, error and noNet make no view call, so a call that keeps the default
 * reports only success.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.presenter.room.view.ILivePlaybackView

class LivePlaybackPresenter : BasePresenter<ILivePlaybackView>() {

    /**
     * password has no default and comes after the defaulted isShowLoading. A caller that wants to
     * leave out isShowLoading must therefore pass password by name, for example getLiveInfo(7,
     * password = p).
     */
    fun getLiveInfo(liveId: Int, isShowLoading: Boolean = false,password:String) {
        if (isShowLoading) {
            mView.showLoading()
        }
        LiveRepository.INSTANCE.getLiveInfo(liveId,password, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.getLiveInfoSuccess(result as LiveBean)
            }

            override fun failed(failedMsg: String) {
                // The view hides and reports only when this call showed the indicator. With
                // isShowLoading false, the failure message is dropped.
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.showFailedMsg(failedMsg)
                }
            }

            override fun error() {
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.errorHandling()
                }
            }

            override fun noNet() {
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.noNetHandling()
                }
            }
        })
    }

    /**
     * 获取直播状态
     */
    fun getLiveStatus(liveId: Int,isShowLoading: Boolean = false) {
        // Same pattern as getLiveInfo. A plain getLiveStatus(id) uses isShowLoading false, so only
        // a successful LiveStatusBean reaches the view.
        if (isShowLoading) {
            mView.showLoading()
        }
        LiveRepository.INSTANCE.getLiveStatus(liveId,object : IBaseApiResultListener{
            override fun successful(result: Any) {
                mView.getLiveStatusSuccess(result as LiveStatusBean)
            }

            override fun failed(failedMsg: String) {
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.showFailedMsg(failedMsg)
                }
            }

            override fun error() {
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.errorHandling()
                }
            }

            override fun noNet() {
                if (isShowLoading) {
                    mView.hideLoading()
                    mView.noNetHandling()
                }
            }
        })
    }
}
