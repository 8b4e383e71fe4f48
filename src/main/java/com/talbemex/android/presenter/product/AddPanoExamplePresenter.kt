/*
 * Fetches the example panoramas for the add-pano-example screen from ProductRepository and passes
 * them to IAddPanoExampleView. With no network, getExampleDatas returns before showing loading.
 * Otherwise each listener callback hides loading and then reports one outcome, including
 * loginFailure from the user listener.
 */
package com.talbemex.android.presenter.product

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ExamplePanoBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.presenter.product.view.IAddPanoExampleView

/**
 * Description 添加示例全景图
 */
class AddPanoExamplePresenter : BasePresenter<IAddPanoExampleView>() {

    /**
     * 获取示例全景图
     */
    fun getExampleDatas() {
        if (!checkNetWork()) return

        mView.showLoading()
        ProductRepository.INSTANCE.getDemoPanos(object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // At runtime this cast checks only that the result is an ArrayList; a wrong
                // element type shows up later, when the view reads an item.
                mView.getExamplePanoSuccess(result as ArrayList<ExamplePanoBean>)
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
