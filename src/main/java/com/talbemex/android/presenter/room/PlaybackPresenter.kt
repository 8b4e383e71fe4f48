/*
 * Loads playback content for a player view through LiveRepository. Two methods fetch a
 * PlaybackBean, either by live id with a password or by timeline id. A third fetches a
 * PlaybackDataBean from a URL. Each follows the same order: network check, showLoading, repository
 * call, then hideLoading in every callback. Its listeners handle four outcomes, and none of them
 * handles login failure.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.presenter.room.view.IPlaybackView

class PlaybackPresenter : BasePresenter<IPlaybackView>() {

    /**
     * password is passed straight through with liveId. Both by-id loaders report to the same
     * getPlaybackSuccess view method, so the view cannot tell which lookup produced the bean.
     */
    fun getPlaybackByLiveId(liveId: Int, password: String) {
        if (!checkNetWork()) return

        mView.showLoading()
        LiveRepository.INSTANCE.getPlaybackByLiveId(liveId, password, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                // A result that is not a PlaybackBean throws ClassCastException after the loading
                // state has already been hidden.
                mView.getPlaybackSuccess(result as PlaybackBean)
            }

            // failedMsg is shown as received, with no mapping or fallback text added here.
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

    /**
     * Follows the same flow as getPlaybackByLiveId, but is keyed only by timelineId with no
     * password.
     */
    fun getPlaybackByTimelineId(timelineId: Int) {
        if (!checkNetWork()) return

        mView.showLoading()
        LiveRepository.INSTANCE.getPlaybackByTimelineId(timelineId, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getPlaybackSuccess(result as PlaybackBean)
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

    /**
     * url is forwarded as given. The result is cast to PlaybackDataBean, a different type from the
     * two lookups above, and goes to the separate getPlaybackDataSuccess method.
     */
    fun getPlaybackData(url: String) {
        if (!checkNetWork()) return

        mView.showLoading()
        LiveRepository.INSTANCE.getPlaybackData(url, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getPlaybackDataSuccess(result as PlaybackDataBean)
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
