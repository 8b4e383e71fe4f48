/*
 * Loads the goods list from the shared repository and hands it to a RoomGoodsView. Every one of
 * the six listener outcomes hides the loading indicator first, then calls exactly one view method,
 * so the indicator never stays up whichever way the request ends.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.data.repository.TalbemexRepository
import com.talbemex.android.presenter.room.view.RoomGoodsView

/**
 * Same list loading as TalbemexContentPresenter.getGoods, with identical error routing but no add
 * or delete.
 */
class RoomGoodsPresenter : BasePresenter<RoomGoodsView>() {

    fun getGoods() {
        // If the network check fails, the method returns before showLoading, so no indicator
        // appears and no request is sent.
        if (!checkNetWork()) return

        mView.showLoading()
        TalbemexRepository.INSTANCE.getGoods(object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // Relies on the repository passing an ArrayList here; the element type is erased
                // at runtime, so it is not checked until the view reads the items.
                mView.getGoodsSuccess(result as ArrayList<GoodsBean>)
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

            override fun serverUpgrade() {
                mView.hideLoading()
                mView.serverUpgradeHandling()
            }
        })
    }
}
