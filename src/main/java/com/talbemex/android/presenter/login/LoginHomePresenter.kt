package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.presenter.login.view.ILoginHomeView

/**
 * 登录首页：微信登录
 */
class LoginHomePresenter : BasePresenter<ILoginHomeView>() {

    fun weChatLogin(unionId: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        UserRepository.INSTANCE.wxLogin(wxUnionid = unionId, listener = object : IBaseApiResultListener {
            override fun successful(result: Any) {
                val bean = result as UserBean
                //isNew为空是已绑定的老用户
                if (bean.isNew == null) mView.loginSuccess(bean) else mView.wxLoginSuccess(bean.isNew!!)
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
