/*
 * Sends a sign-up SMS code to the mobile supplied by an ISignUpView, with the same network check,
 * loading and four-way callback routing as SignUpLoginPresenter.sendSms.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.ISignUpView

open class SignUpPresenter : BasePresenter<ISignUpView>() {
    fun sendSms() {
        val mobile = mView.mobile
        // A failed network check returns before showLoading, so no hideLoading is owed.
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        // Each outcome hides loading first, then reports success, the failure message, an error or
        // no network.
        UserRepository.INSTANCE.sendSignUpSms(mobile, object : IBaseApiResultListener {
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
}
