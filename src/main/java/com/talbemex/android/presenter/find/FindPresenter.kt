/*
 * Loads a paged find list and the advertisement list from OmsRepository and forwards each outcome
 * to IFindView. Both methods follow one pattern: stop when checkNetWork returns false, show
 * loading, then hide loading in every listener branch before calling the view's success, failure,
 * error or no-network handler. The two requests are independent and may be called in any order.
 */
package com.talbemex.android.presenter.find

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.FindBean
import com.talbemex.android.data.repository.OmsRepository
import com.talbemex.android.presenter.find.view.IFindView

import java.util.ArrayList

class FindPresenter : BasePresenter<IFindView>() {


    /**
     * page is passed to the repository unchanged; this presenter does no bounds checking on it.
     */
    fun getFindList(page: Int) {
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        OmsRepository.INSTANCE.getFindList(page, object : IBaseApiResultListener {
            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The listener delivers result as Any, and it is cast to the list type the view
                // expects, so the repository must hand back an ArrayList of FindBean here.
                mView.getFindListSuccess(result as ArrayList<FindBean>)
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

    /**
     * Same flow as getFindList but takes no page, so the whole advertisement list arrives in one
     * callback.
     */
    fun getAdvertisements() {
        if (!checkNetWork()) {
            return
        }

        mView.showLoading()

        OmsRepository.INSTANCE.getAdvertisements(object : IBaseApiResultListener {
            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getAdvertisementsSuccess(result as ArrayList<AdvertisementBean>)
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
