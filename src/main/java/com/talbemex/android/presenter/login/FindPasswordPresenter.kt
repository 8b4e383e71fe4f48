/*
 * Requests a password-reset SMS for the mobile number the view supplies and reports the outcome
 * back to that view. Every listener branch hides loading before its view callback.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.IFindPasswordView

open class FindPasswordPresenter  : BasePresenter<IFindPasswordView>() {


    /**
     * The mobile number is read before the network check, so the view is queried even when the
     * request is then skipped. The class is open but sendSms is not, so subclasses cannot override
     * it.
     */
    fun sendSms(){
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

}
