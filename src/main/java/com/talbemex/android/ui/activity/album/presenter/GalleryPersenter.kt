/*
 * Presenter for IGalleryContentView that creates rooms through RoomRepository.INSTANCE and
 * products through ProductRepository.INSTANCE. Each call may show the tip loading view and hands
 * an anonymous IBaseUserApiResultListener to a repository. Every callback hides that view before
 * forwarding to one view method. createRoom returns early when checkNetWork() is false, while
 * addProduct has no such check and can skip the indicator through isShowLoading.
 */
package com.talbemex.android.ui.activity.album.presenter

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.album.view.IGalleryContentView

class GalleryPersenter : BasePresenter<IGalleryContentView>() {
    // 创建房间
    fun createRoom(copyRoomId: Int = -1, name: String, presenter: String, isCopy: Boolean = false) {
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        // Only name and presenter are sent to the repository.
        RoomRepository.INSTANCE.createRoom(name, presenter, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }
            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                // The flag passed with the new room is false on this path.
                mView.createRoomSuccess(result as RoomBean, false)
            }
            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }
            override fun error() {
                mView.hideTipLoadingView()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }
        })
    }

    //添加产品
    fun addProduct(name: String, type: Int, roomId: Int, dataHash: String, isShowLoading: Boolean = true) {
        // With isShowLoading false nothing is shown, yet every callback still calls
        // hideTipLoadingView, so the view must accept a hide without a matching show.
        if (isShowLoading)
            mView.showTipLoadingView()
        // The repository takes dataHash before roomId, the reverse of this method's parameter
        // order.
        ProductRepository.INSTANCE.createProduct(name, type, dataHash, roomId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                // isShowLoading is handed back so the view knows whether this request ran with the
                // indicator.
                mView.addProductSuccess(result as ProductBean, isShowLoading)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                // Unlike createRoom, error and noNet here show fixed messages through
                // showFailedMsg instead of calling errorHandling or noNetHandling.
                mView.showFailedMsg("添加失败，请重试")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("网络连接失败")
            }
        })
    }
}
