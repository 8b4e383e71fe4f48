/*
 * Drives the account settings screen: each public method checks the network, shows a loading
 * indicator, calls a repository singleton and routes the asynchronous outcome back to
 * IAccountSettingView. Every listener branch first hides the loading indicator, then forwards
 * success, a failure message, a generic error or a no-network signal to the matching view method.
 * The three user calls use IBaseUserApiResultListener, which adds a loginFailure branch forwarded
 * to the view; the update check uses IBaseApiResultListener, which has none.
 */
package com.talbemex.android.presenter.set

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.data.repository.YunRepository
import com.talbemex.android.presenter.set.view.IAccountSettingView

class AccountSettingPresenter : BasePresenter<IAccountSettingView>() {

    /**
     * Asks YunRepository for update info; the repository must deliver a CheckForUpdateResult on
     * success, because the unchecked cast throws ClassCastException for any other type.
     */
    fun checkForUpdate() {
        // When checkNetWork returns false the method returns before showing loading or calling the
        // repository, so no view callback fires at all.
        if (!checkNetWork()) {
            return
        }
        // Loading is shown before the request and each listener branch hides it, so any branch
        // added later needs the same hideLoading call or the indicator stays visible.
        mView.showLoading()

        YunRepository.INSTANCE.checkForUpdate(object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.checkForUpdateAppSuccess(result as CheckForUpdateResult)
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
     * Calls UserRepository.logout; the view learns of success only through loginOutSuccess, and no
     * local state is cleared in this presenter.
     */
    fun loginOut() {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()

        UserRepository.INSTANCE.logout(object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.loginOutSuccess()
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
     * Sends the given avatar string to UserRepository and passes the untyped result straight to
     * uploadAvaterSuccess, leaving any casting to the view.
     */
    fun uploadAvatar(avater: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()

        UserRepository.INSTANCE.uploadAvatar(avater, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.uploadAvaterSuccess(result)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
     * Same flow as uploadAvatar but for a nickname; the raw result goes unchanged to
     * changNickNameSuccess.
     */
    fun changNickName(nickName: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()

        UserRepository.INSTANCE.changNickName(nickName, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.changNickNameSuccess(result)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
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
