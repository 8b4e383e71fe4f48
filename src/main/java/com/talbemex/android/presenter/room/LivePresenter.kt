/*
 * Presenter that loads live info and fetches a UserSigBean for a user, both through
 * LiveRepository.INSTANCE. Both requests are skipped when checkNetWork() returns false.
 * getLiveInfo can show the loading indicator. getUserSig never touches the indicator and forwards
 * results and errors straight to the view.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.presenter.room.view.ILiveView

class LivePresenter : BasePresenter<ILiveView>() {

    /**
     * isShowLoading controls only the call to showLoading. Every callback below calls hideLoading
     * whatever its value.
     */
    fun getLiveInfo(liveId: Int, isShowLoading: Boolean = false,password:String = "") {
        if (!checkNetWork()) {
            return
        }
        if (isShowLoading) {
            mView.showLoading()
        }
        LiveRepository.INSTANCE.getLiveInfo(liveId,password, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getLiveInfoSuccess(result as LiveBean)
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

    fun getUserSig(user: String) {
        if (!checkNetWork()) {
            return
        }
        // No indicator is shown or hidden for this request, so each callback forwards to the view
        // directly.
        LiveRepository.INSTANCE.getUserSig(user,object : IBaseApiResultListener{
            override fun successful(result: Any) {
                mView.getUserSigSuccess(result as UserSigBean)
            }

            override fun failed(failedMsg: String) {
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.errorHandling()
            }

            override fun noNet() {
                mView.noNetHandling()
            }
        })
    }
}
