/*
 * Drives sign-in for the login screen: password login with an optional captcha, loading the
 * captcha image, and WeChat login by union id. Each method stops when checkNetWork returns false,
 * then calls a UserRepository method whose listener routes outcomes to ILoginView callbacks. A
 * failed password login can trigger getVerificationImage, so the two share the view's loading
 * indicator: login shows it, and the captcha request never does, yet its failure branches hide it.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.listener.ILoginApiResultListener
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.ILoginView

class LoginPresenter : BasePresenter<ILoginView>() {


    fun login() {
        if (!checkNetWork()) {
            return
        }
        // Inside apply, the getters and showLoading run on mView. The credentials are read once,
        // after the network check, and passed by name to the repository.
        mView.apply {
            val loginId = getLoginId()
            val passWord = getPassWord()
            val captcha = getCaptcha()
            showLoading()
            UserRepository.INSTANCE.login(loginId = loginId,
                passWord = passWord,
                captcha = captcha,
                listener = object: ILoginApiResultListener {
                    // Receives a BaseResult carrying a UserBean. Example: needCaptcha = 1 requests
                    // a fresh captcha image, then hides loading and shows result.message; any
                    // other value only hides loading and shows the message.
                    override fun getNeedCaptchaResult(result: BaseResult<UserBean>){
                        if (result.data.needCaptcha == 1) {
                            getVerificationImage()
                        }
                        mView.hideLoading()
                        mView.showFailedMsg(result.message)
                    }

                    override fun error() {
                        mView.hideLoading()
                        mView.errorHandling()
                    }

                    // Unlike the other branches, this one passes the user on before loading is
                    // hidden.
                    override fun successful(result: Any) {
                        loginSuccess(result as UserBean)
                        mView.hideLoading()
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

    /**
     * Fetches the captcha as raw bytes for the view to display. Its success branch does not hide
     * loading, and its error and no-network branches show fixed message strings instead of calling
     * errorHandling or noNetHandling.
     */
    fun getVerificationImage() {
        if (!checkNetWork()) {
            return
        }

        UserRepository.INSTANCE.getLoginCaptcha(object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.updateVerificationImage(result as ByteArray)
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.showFailedMsg("验证码图片加载失败")
            }

            override fun noNet() {
                mView.hideLoading()
                mView.showFailedMsg("网络连接失败")
            }

        })
    }




    fun weChatLogin(unionId: String){
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        UserRepository.INSTANCE.wxLogin(wxUnionid = unionId, listener = object : IBaseApiResultListener {
            override fun successful(result: Any) {
                // Example: a UserBean whose isNew is null goes to loginSuccess, while one with any
                // non-null isNew passes that value to wxLoginSuccess. Loading is hidden only after
                // either call.
                val bean = result as UserBean
                if (bean.isNew == null) {
                    mView.loginSuccess(bean)
                }else{
                    mView.wxLoginSuccess(bean.isNew!!)
                }
                mView.hideLoading()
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
