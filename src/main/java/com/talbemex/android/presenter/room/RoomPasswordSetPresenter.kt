/*
 * Changes a room's password through RoomRepository.editRoom under the full-screen loading view.
 * The updated RoomBean or the failure is passed to the view.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.room.view.IRoomPasswordSetView

/**
 * 房间密码设置
 */
class RoomPasswordSetPresenter : BasePresenter<IRoomPasswordSetView>(){

    /**
     * 修改房间密码
     */
    fun editRoom(roomId: Int,password: String) {
        // No network means an early return, with no loading view and no callback.
        if (!checkNetWork()) return
        mView.showLoading()
        // Only password and roomId are named, so every other editRoom parameter keeps its declared
        // default.
        RoomRepository.INSTANCE.editRoom(password = password, roomId = roomId,
            listener = object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideLoading()
                    // On success the loading view is hidden first, then the RoomBean returned by
                    // the server is passed to the view.
                    mView.onEditRoomPasswordSuccess(result as RoomBean)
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
