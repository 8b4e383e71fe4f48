/*
 * Loads a live room's product list for IRoomProductsView. It checks the network, shows loading and
 * requests the list from ProductRepository. On every outcome it hides loading before passing the
 * view the list, the failure message, or the error, no-network or login callback.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.presenter.room.view.IRoomProductsView

class RoomProductsPresenter : BasePresenter<IRoomProductsView>() {


    /**
     * 获取直播间商品列表
     * @param roomId 直播间id
     */
    fun getProducts(roomId: Int) {
        // When checkNetWork returns false nothing is shown or requested.
        if (!checkNetWork())
            return
        mView.showLoading()
        ProductRepository.INSTANCE.getProducts(roomId, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                // The list cast is unchecked, so a wrong element type only fails when the view
                // uses it.
                mView.getProductsSuccess(result as ArrayList<ProductBean>)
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

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

        })
    }
}
