/*
 * Drives the mine screen's three network actions: checking for an app update, logging out and
 * uploading an avatar. Each method returns at once if checkNetWork() is false; otherwise it shows
 * loading and hands an anonymous listener to a repository singleton. Every callback hides loading
 * first and then forwards exactly one outcome to the IMineView, so loading ends whichever path
 * fires. The update check uses IBaseApiResultListener, which has no loginFailure callback, while
 * logout and avatar upload use the user listener and route loginFailure to the view.
 */
package com.talbemex.android.presenter.mine

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.data.repository.YunRepository
import com.talbemex.android.presenter.mine.view.IMineView

/**
 * Description 我的
 */
class MinePresenter : BasePresenter<IMineView>() {

    /**
     * 检测更新
     */
    fun checkForUpdate() {
        // Returning here skips showLoading, so with no network this method shows no loading and
        // starts no request.
        if (!checkNetWork()) return

        mView.showLoading()
        YunRepository.INSTANCE.checkForUpdate(object : IBaseApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast throws ClassCastException if the repository passes anything other than
                // a CheckForUpdateResult.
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
     * 登出
     */
    fun loginOut() {
        if (!checkNetWork()) return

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
     * 头像上传
     */
    fun uploadAvatar(avater: String) {
        if (!checkNetWork()) return

        mView.showLoading()
        UserRepository.INSTANCE.uploadAvatar(avater, object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // The result reaches the view untyped as Any, so the view must know the shape that
                // UserRepository.uploadAvatar delivers.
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

}
