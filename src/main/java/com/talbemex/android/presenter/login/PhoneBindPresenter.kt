/*
 * Requests a sign-up SMS code for the mobile number the view supplies and reports the outcome to
 * IPhoneBindView.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.IPhoneBindView

open class PhoneBindPresenter : BasePresenter<IPhoneBindView>() {

    /**
     * Uses the same sign-up SMS request as PhoneBindLoginPresenter.sendSms, but success calls
     * sendSmsCodeSuccess. The mobile number is read before the network check, and every listener
     * branch hides loading before its view callback.
     */
    fun sendSms() {
        val mobile = mView.getMobile()
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        UserRepository.INSTANCE.sendSignUpSms(mobile, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.sendSmsCodeSuccess()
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
