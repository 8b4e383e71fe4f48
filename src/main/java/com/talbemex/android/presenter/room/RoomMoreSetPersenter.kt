/*
 * Changes two room settings, recommendation and product-list visibility, under the full-screen
 * loading view. Each change calls RoomRepository.editRoom with only that one field and roomId
 * named. The RoomBean returned by the server goes to a view callback specific to that setting,
 * while the failure outcomes share the common failure, error and no-network handlers.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.room.view.IRoomMoreSetView

/**
 *更多设置相关
 */
class RoomMoreSetPersenter : BasePresenter<IRoomMoreSetView>(){


    /**
     * 设置是否允许推荐
     */
    fun setAllowRecommend(roomId: Int, allowRecommend: Boolean){
        // With no network the method returns early, so nothing is shown and no callback fires.
        if (!checkNetWork()) return
        mView.showLoading()
        // Naming only allowRecommend and roomId leaves every other editRoom parameter at its
        // declared default.
        RoomRepository.INSTANCE.editRoom(allowRecommend = allowRecommend, roomId = roomId,
            listener = object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideLoading()
                    // The view receives the room as the server returned it after the edit.
                    mView.setAllowRecommendSuccess(result as RoomBean)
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
     * 是否显示列表
     */
    fun setShowProductList(roomId: Int, showProductsList: Boolean){
        if (!checkNetWork()) return
        mView.showLoading()
        // The same pattern as setAllowRecommend, but only showProductsList is changed.
        RoomRepository.INSTANCE.editRoom(showProductsList = showProductsList, roomId = roomId,
            listener = object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideLoading()
                    // The returned RoomBean should carry the stored showProductsList value, which
                    // the view receives through its own callback.
                    mView.showProductsListSuccess(result as RoomBean)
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
