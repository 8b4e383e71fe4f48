package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.IResetPasswordView

/**
 * Sends the reset SMS and submits the new password.
 */
open class ResetPasswordPresenter  : BasePresenter<IResetPasswordView>() {


    fun sendSms() {
        // Read before the network check; the offline return happens after this getter runs.
        val mobile = getMView().getMobile()
        if (!checkNetWork()) {
            return
        }

        getMView().showLoading()

        UserRepository.INSTANCE.sendResetPasswordSms(mobile, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                getMView().hideLoading()
                getMView().sendCodeSuccess()
            }

            override fun failed(failedMsg: String) {
                getMView().hideLoading()
                getMView().showFailedMsg(failedMsg)
            }

            override fun error() {
                getMView().hideLoading()
                getMView().errorHandling()
            }

            override fun noNet() {
                getMView().hideLoading()
                getMView().noNetHandling()
            }
        })
    }


    /**
     * All three inputs are read before the network check, and none is validated here.
     */
    fun resetPassword() {
        val mobile = getMView().getMobile()
        val password = getMView().getPassword()
        val smsCode = getMView().getSmsCode()
        if (!checkNetWork()) {
            return
        }
        getMView().showLoading()
        // The argument order is mobile, smsCode, password, which differs from the order they are
        // read in. Swapping them sends the code as the password.
        UserRepository.INSTANCE.resetPassword(mobile, smsCode, password, object : IBaseApiResultListener {
            override fun error() {
                getMView().hideLoading()
                getMView().errorHandling()
            }

            // The result value is ignored, and only the success signal reaches the view.
            override fun successful(result: Any) {
                getMView().hideLoading()
                getMView().resetPasswordSuccess()
            }

            override fun failed(failedMsg: String) {
                getMView().hideLoading()
                getMView().showFailedMsg(failedMsg)
            }

            override fun noNet() {
                getMView().hideLoading()
                getMView().noNetHandling()
            }

        })

    }


}
