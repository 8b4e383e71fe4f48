package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.ISignUpLoginView

/**
 * Sign-up presenter using an SMS code. Every listener outcome hides the loading indicator before
 * it reports to the view.
 */
open class SignUpLoginPresenter : BasePresenter<ISignUpLoginView>() {

    fun sendSms() {
        val mobile = getMView().mobile
        // If the network check fails, the method returns before loading is shown, so nothing needs
        // hiding.
        if (!checkNetWork()) {
            return
        }
        getMView().showLoading()
        UserRepository.INSTANCE.sendSignUpSms(mobile, object : IBaseApiResultListener {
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

    fun signUp() {
        val mobile = getMView().mobile
        val password = getMView().password
        val nickName = getMView().nickName
        val smsCode = getMView().smsCode
        // All fields, including unionId, are read from the view before the network check and
        // request.
        val unionId = getMView().unionId
        if (!checkNetWork()) {
            return
        }
        getMView().showLoading()
        UserRepository.INSTANCE.signUp(
            mobile,
            smsCode,
            password,
            nickName,
            unionId,
            object : IBaseApiResultListener {
                override fun error() {
                    getMView().hideLoading()
                    getMView().errorHandling()
                }

                override fun successful(result: Any) {
                    // The smart cast lets result be passed as UserBean to signUpSuccess below.
                    result as UserBean
                    getMView().hideLoading()
                    getMView().signUpSuccess(result)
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
