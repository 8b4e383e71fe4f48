/*
 * Presenter that saves a room's next live start time through RoomRepository.INSTANCE.editRoom and
 * passes the resulting RoomBean to the preview settings view. The request is skipped when
 * checkNetWork() returns false. Otherwise the loading indicator is shown, and every callback,
 * loginFailure included, hides it before forwarding.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.room.view.ILivePreviewSetView

class LivePreviewSetPresent : BasePresenter<ILivePreviewSetView>() {

    /**
     * 设置下次开播时间
     */
    fun editRoom(roomId: Int , nextLiveAt :Long){
        if(!checkNetWork()){
            return
        }
        mView.showLoading()
        // Only nextLiveAt and roomId are given by name, so the other editRoom parameters keep
        // their defaults. nextLiveAt is forwarded as the Long it arrives as, with no conversion
        // here.
        RoomRepository.INSTANCE.editRoom(
            nextLiveAt = nextLiveAt,roomId = roomId,listener = object : IBaseUserApiResultListener{
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideLoading()
                    mView.onEditRoomSuccess(result as RoomBean)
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
