/*
 * Presenter that submits a CreateAppointmentReq through LiveRepository.INSTANCE and tells the view
 * only whether it succeeded. The request is skipped when checkNetWork() returns false. Otherwise
 * the loading indicator is shown, and each callback hides it before forwarding.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.protocol.CreateAppointmentReq
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.presenter.room.view.ILiveAppointmentView

class LiveAppointmentPresenter : BasePresenter<ILiveAppointmentView>() {

    /**
     * 进行预约
     */
    fun getAppointments(req: CreateAppointmentReq) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        // Whatever the method's name, the call made here creates an appointment from req rather
        // than querying a list.
        LiveRepository.INSTANCE.createAppointment(req, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                // The result payload is discarded, because appointmentSuccess takes no data.
                mView.appointmentSuccess()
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
