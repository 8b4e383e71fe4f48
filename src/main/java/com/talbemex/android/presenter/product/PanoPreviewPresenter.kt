/*
 * Fetches the details of one panorama by id for preview and hands them to IPanoPreviewView as a
 * ProductBean.PanoBean. getDemoData returns early when checkNetWork() is false. Otherwise it shows
 * loading, and every callback hides it before reporting success, loginFailure, a failure message,
 * an error or no network.
 */
package com.talbemex.android.presenter.product

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.presenter.product.view.IPanoPreviewView

/**
 * Description 获取全景图详情
 */
class PanoPreviewPresenter : BasePresenter<IPanoPreviewView>() {

    /**
     * 获取场景详情
     */
    fun getDemoData(id: Int) {
        if (!checkNetWork()) return

        mView.showLoading()
        ProductRepository.INSTANCE.getDemoData(id, object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // The result must be the nested PanoBean rather than a whole ProductBean; any
                // other type makes this cast throw ClassCastException.
                mView.getDemoDataSuccess(result as ProductBean.PanoBean)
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
