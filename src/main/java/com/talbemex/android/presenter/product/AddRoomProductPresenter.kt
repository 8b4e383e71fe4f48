/*
 * Loads the products of one room: getProducts passes roomId straight to
 * ProductRepository.getProducts and forwards the returned list to IAddRoomProductView. The id is
 * not validated here, so any value the caller gives reaches the repository. Loading is shown only
 * after the network check passes, and every callback hides it before telling the view the result.
 */
package com.talbemex.android.presenter.product

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.presenter.product.view.IAddRoomProductView

/**
 * Description 添加房间产品列表
 */
class AddRoomProductPresenter : BasePresenter<IAddRoomProductView>() {

    /**
     * 获取产品列表
     */
    fun getProducts(roomId: Int) {
        if (!checkNetWork()) return

        mView.showLoading()
        ProductRepository.INSTANCE.getProducts(roomId, object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // The unchecked cast verifies only the ArrayList class, not that the items are
                // ProductBean.
                mView.getProductsSuccess(result as ArrayList<ProductBean>)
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
