/*
 * Edits, loads and deletes a room through RoomRepository and reports to IRoomInformationView.
 * editRoom and getRoomInfo follow the shared pattern: network check, repository call, then
 * hideLoading in every callback, with results cast to RoomBean. editRoom shows loading only when
 * isStartLive is true, yet hides it on every outcome, and passes isStartLive back with the result.
 * deleteRoom skips the network check and folds all outcomes except success and login failure into
 * deleteRoomFailure.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.room.view.IRoomInformationView

class RoomInformationPresenter : BasePresenter<IRoomInformationView>() {

    /**
     * name and nickname default to null. When they are omitted, roomId and isStartLive must be
     * passed by name, e.g. editRoom(roomId = 5, isStartLive = true).
     */
    fun editRoom(name: String? = null, nickname: String? = null,
                 roomId: Int, isStartLive: Boolean = false) {

        if (!checkNetWork()) return

        // Loading is shown only on the start-live path; for example, isStartLive = false edits
        // without a loader. hideLoading is still called in each callback, even when nothing was
        // shown.
        if (isStartLive) {
            mView.showLoading()
        }
        // Only name and nickname are changed; the other room fields keep the repository defaults
        RoomRepository.INSTANCE.editRoom(name, nickname, roomId = roomId,
                listener = object : IBaseUserApiResultListener {

                    override fun successful(result: Any) {
                        mView.hideLoading()
                        // isStartLive is returned alongside the RoomBean so the view can act on
                        // the edit accordingly. The cast throws ClassCastException if the result
                        // is not a RoomBean.
                        mView.onEditRoomSuccess(result as RoomBean, isStartLive)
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
     * Loads one room by roomId and passes the cast RoomBean to getRoomInfoSuccess.
     */
    fun getRoomInfo(roomId: Int, ) {
        if (!checkNetWork()) return

        mView.showLoading()
        RoomRepository.INSTANCE.getRoom(roomId, object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getRoomInfoSuccess(result as RoomBean)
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
     * Unlike the other methods here, deleteRoom does not call checkNetWork. Offline, it still
     * shows loading and depends on the repository's noNet callback to end it.
     */
    fun deleteRoom(id: Int) {
        mView.showLoading()
        RoomRepository.INSTANCE.deleteRoom(id, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The success result is ignored, and deleteRoomSuccess receives no data.
                mView.deleteRoomSuccess()
            }

            // failed, error and noNet all map to deleteRoomFailure. failedMsg is dropped, and the
            // view cannot tell the causes apart; only loginFailure is reported separately.
            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.deleteRoomFailure()
            }

            override fun error() {
                mView.hideLoading()
                mView.deleteRoomFailure()
            }

            override fun noNet() {
                mView.hideLoading()
                mView.deleteRoomFailure()
            }

        })
    }

}
