/*
 * Runs a two-step password reset: sendSms requests a reset SMS for the view's mobile number, and
 * resetPassword submits that number with the new password and the received code. Both read the
 * view before the network check, show loading, and hide it in every listener branch before calling
 * the view.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.IResetPasswordView

open class ResetPasswordPresenter  : BasePresenter<IResetPasswordView>() {


    fun sendSms() {
        val mobile = mView.getMobile()
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        UserRepository.INSTANCE.sendResetPasswordSms(mobile, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.sendCodeSuccess()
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


    fun resetPassword() {
        val mobile = mView.getMobile()
        val password = mView.getPassword()
        val smsCode = mView.getSmsCode()
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        // Arguments are positional, so the order mobile, smsCode, password must match
        // resetPassword's parameters. This order differs from the order the values are read above.
        UserRepository.INSTANCE.resetPassword(mobile, smsCode, password, object : IBaseApiResultListener {
            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // resetPasswordSuccess takes no data, and the listener result is ignored.
                mView.resetPasswordSuccess()
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun noNet() {
                mView.hideLoading()
                mView.noNetHandling()
            }

        })

    }


}
