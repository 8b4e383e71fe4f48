/*
 * Runs the sign-up flow behind an ISignUpLoginView. Each action reads its inputs from the view,
 * returns early if checkNetWork() fails, shows loading, then calls UserRepository with a listener.
 * Every one of the four listener outcomes hides loading before passing the result, message or
 * error to a matching view callback, so the spinner is cleared whatever the repository reports.
 * sendSms and signUp share no state, and nothing here makes one wait for the other.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.ISignUpLoginView

open class SignUpLoginPresenter : BasePresenter<ISignUpLoginView>() {

    fun sendSms() {
        // Read before the network check, so the view is queried even when the call is then
        // skipped.
        val mobile = mView.mobile
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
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

    fun signUp() {
        val mobile = mView.mobile
        val password = mView.password
        val nickName = mView.nickName
        val smsCode = mView.smsCode
        val unionId = mView.unionId
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        // Arguments go in the repository's order (mobile, smsCode, password, nickName, unionId),
        // not the order they were read above.
        UserRepository.INSTANCE.signUp(
            mobile,
            smsCode,
            password,
            nickName,
            unionId,
            object : IBaseApiResultListener {
                override fun error() {
                    mView.hideLoading()
                    mView.errorHandling()
                }

                override fun successful(result: Any) {
                    // This standalone cast smart-casts result to UserBean for the signUpSuccess
                    // call below.
                    result as UserBean
                    mView.hideLoading()
                    mView.signUpSuccess(result)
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
