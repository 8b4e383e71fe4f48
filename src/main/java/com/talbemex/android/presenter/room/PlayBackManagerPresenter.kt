/*
 * Drives the playback management screen: each public method checks connectivity, shows the view's
 * loading state, makes one PlaybackRepository request and routes the outcome back to the
 * IPlayBackManagerView held in mView. Every listener callback calls hideLoading before anything
 * else, so each of the five outcomes (success, login failure, failure message, error, no network)
 * clears the indicator shown at the start. The presenter keeps no state of its own beyond the
 * inherited view.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.UpDataPlayBackReadReq
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.presenter.room.view.IPlayBackManagerView

import java.util.ArrayList

class PlayBackManagerPresenter : BasePresenter<IPlayBackManagerView>() {

    /**
     * Requests the playback list for roomId. On success the result is cast to
     * ArrayList<PlaybackBean> and handed to the view.
     */
    fun getPlayBackList(roomId: Int) {

        // When checkNetWork reports no connection, the method returns before showLoading. No
        // loading state is left open and no listener is created.
        if (!checkNetWork()) return

        mView.showLoading()
        PlaybackRepository.INSTANCE.getPlayBackList(roomId, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast checks only that result is an ArrayList, because element types are
                // erased. A wrong element type surfaces only when the view reads an item. A
                // non-list result throws ClassCastException here, after hideLoading has already
                // run.
                mView.getPlayBackManagerListSuccess(result as ArrayList<PlaybackBean>)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
     * Marks playbackId as the default for roomId. The success result is cast to RoomBean rather
     * than a playback type, so the view receives room data.
     */
    fun setDefaultPlayback(roomId: Int, playbackId: Int) {
        if (!checkNetWork()) return

        mView.showLoading()
        // The listener is identical to the one in getPlayBackList except for the success call, so
        // a change to error handling has to be repeated in every method.
        PlaybackRepository.INSTANCE.setDefaultPlayBack(roomId, playbackId, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.setDefaultPlayBackSuccess(result as RoomBean)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
     * ids is forwarded unchanged as a single string, with no splitting or validation in the
     * presenter. The success result reaches the view uncast as Any.
     */
    fun deletePlayBacks(ids: String) {
        if (!checkNetWork()) return

        mView.showLoading()
        PlaybackRepository.INSTANCE.deletePlayBackList(ids, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.deletePlayBacksSuccess(result)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
     * Sends the caller-built read-state request as is. As in deletePlayBacks, the success result
     * goes to the view without a cast.
     */
    fun setPlaybackIsRead(readReq: UpDataPlayBackReadReq) {
        if (!checkNetWork()) return

        // Loading is shown before the request, so every callback below must call hideLoading to
        // clear it.
        mView.showLoading()
        PlaybackRepository.INSTANCE.setPlayBackIsRead(readReq, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.setPlayBackIsReadSuccess(result)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
