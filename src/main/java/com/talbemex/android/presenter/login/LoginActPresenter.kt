/*
 * Checks for an app update through YunRepository and passes a successful result to the view.
 */
package com.talbemex.android.presenter.login

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.data.repository.YunRepository
import com.talbemex.android.presenter.login.view.ILoginActView

class LoginActPresenter : BasePresenter<ILoginActView>() {

    /**
     * No loading indicator is shown, and only the success branch reaches the view. The error,
     * failure and no-network outcomes end in empty handlers, so the view hears nothing in those
     * cases.
     */
    fun checkForUpdate(){
        if (!checkNetWork()) {
            return
        }

        YunRepository.INSTANCE.checkForUpdate(object: IBaseApiResultListener {
            override fun error() {
            }

            override fun successful(result: Any) {
                mView.checkForUpdateAppSuccess(result as CheckForUpdateResult)
            }

            override fun failed(failedMsg: String) {
            }

            override fun noNet() {
            }

        })
    }

}
