/*
 * Presenter that loads a room, lists its appointments, edits and deletes appointments, and
 * switches whether the room takes appointments. Each request goes through RoomRepository.INSTANCE
 * with an IBaseUserApiResultListener. Every method first asks checkNetWork(), and when that
 * returns false the request is never sent. Each listener callback hides the indicator that was
 * shown for its request before it forwards to mView. The first three methods pair showLoading with
 * the view's generic errorHandling and noNetHandling. Delete and the appointment switch use the
 * tip indicator and show fixed messages instead.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.EditAppointmentReq
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.room.view.IAppointmentView

class AppointmentPresenter : BasePresenter<IAppointmentView>() {

    /**
     * Fetches one room by id and hands the RoomBean to the view. When checkNetWork() fails, this
     * method returns without showing loading or calling the view.
     */
    fun getRoomInfo(roomId:Int){
        if(!checkNetWork()){
            return
        }
        mView.showLoading()
        RoomRepository.INSTANCE.getRoom(roomId,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideLoading()
                // Login failures go to the view's own handler rather than to showFailedMsg.
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // This cast throws ClassCastException if the repository delivers anything other
                // than a RoomBean.
                mView.getRoomInfoSuccess(result as RoomBean)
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
     * 获取直播预约列表
     */
    fun getAppointments(roomId:Int){
        if(!checkNetWork()){
            return
        }
        mView.showLoading()
        RoomRepository.INSTANCE.getAppointments(roomId,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // Only the list type is checked at run time, because the element type is erased. A
                // wrong element type therefore surfaces only when the view reads an item.
                mView.getAppointmentListSuccess(result as ArrayList<AppointmentBean>)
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
     * 修改直播预约
     */
    fun editAppointments(req: EditAppointmentReq){
        if(!checkNetWork()){
            return
        }
        mView.showLoading()
        RoomRepository.INSTANCE.editAppointments(req,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The result payload is ignored here. The view learns only that the edit succeeded
                // and gets no updated data from this call.
                mView.editAppointmentsSuccess()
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
     * 删除直播预约
     */
    fun deleteAppointments(ids:String){
        // ids is passed to the repository as one string, unchanged. Its format is not checked
        // here.
        if(!checkNetWork()){
            return
        }
        // This method uses the tip indicator, so each callback below hides it with
        // hideTipLoadingView rather than hideLoading.
        mView.showTipLoadingView()
        RoomRepository.INSTANCE.deleteAppointments(ids,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.deleteAppointmentsSuccess()
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                // Unlike the methods above, the error and no-network outcomes show fixed messages
                // instead of calling errorHandling and noNetHandling.
                mView.showFailedMsg("删除失败")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("网络连接失败")
            }
        })
    }


    /**
     * 设置直播间是否开启预约
     */
    fun editRoomAppointment(roomId: Int, appointmentEnabled: Boolean) {
        if (!checkNetWork()) {
            // This method also notifies the view when the network check fails. The view receives
            // editRoomAppointmentFailure here and on failed, error and noNet, but not on
            // loginFailure.
            mView.editRoomAppointmentFailure()
            return
        }
        mView.showTipLoadingView()
        // Only appointmentEnabled and roomId are passed by name, so every other editRoom parameter
        // keeps its default value.
        RoomRepository.INSTANCE.editRoom(appointmentEnabled = appointmentEnabled,roomId = roomId,
            listener = object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // The RoomBean returned through the listener goes to the view, so the view can
                    // show the room as it stands after the change.
                    mView.editRoomAppointmentSuccess(result as RoomBean)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)
                    mView.editRoomAppointmentFailure()
                }

                override fun error() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("修改失败")
                    mView.editRoomAppointmentFailure()
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("网络连接失败")
                    mView.editRoomAppointmentFailure()
                }
            })
    }
}
