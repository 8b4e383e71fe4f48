/*
 * Registers an account tied to a WeChat union id. sendSms requests a sign-up SMS code for the
 * view's phone number, and signUp submits that phone number, password and code together with the
 * caller's union id and nickname. Each request stops when checkNetWork returns false and hides
 * loading in every listener branch before calling the view.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.IPhoneBindLoginView

open class PhoneBindLoginPresenter : BasePresenter<IPhoneBindLoginView>() {

    fun wxBindPhoneNumber(unionid: String) {
    }


    /**
     * The phone number is read before the network check, so the view is queried even when no
     * request is made.
     */
    fun sendSms(){
        val phoneNumber = mView.getPhoneNumber()
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        UserRepository.INSTANCE.sendSignUpSms(phoneNumber, object : IBaseApiResultListener {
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

    /**
     * unionid and nickname come from the caller, not the view. The other three values are read
     * from the view after the network check and passed to signUp by name, so their order here does
     * not matter.
     */
    fun signUp(unionid: String, nickname: String) {
        if (!checkNetWork()) {
            return
        }
        val phoneNumber = mView.getPhoneNumber()
        val passWord = mView.getPassWord()
        val SmsCode = mView.getSmsCode()
        mView.showLoading()

        UserRepository.INSTANCE.signUp(phoneNumber = phoneNumber,
            smsCode = SmsCode,
            passWord = passWord,
            nickName = nickname,
            wxUnionid = unionid,
            listener = object : IBaseApiResultListener {
                override fun error() {
                    mView.hideLoading()
                    mView.errorHandling()
                }

                // The listener result is cast to UserBean and handed to wxBindMobileSuccess.
                override fun successful(result: Any) {
                    mView.hideLoading()
                    mView.wxBindMobileSuccess(result as UserBean)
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
