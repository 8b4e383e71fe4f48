/*
 * Loads the room list for adding a product: getRoomList asks RoomRepository for the rooms and
 * sends them to IAddProductRoomsView. With no network it returns before showing loading, and every
 * callback hides loading before its single outcome call to the view.
 */
package com.talbemex.android.presenter.product

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.product.view.IAddProductRoomsView

/**
 * Description 添加产品房间列表
 */
class AddProductRoomsPresenter : BasePresenter<IAddProductRoomsView>() {

    /**
     * 获取房间列表
     */
    fun getRoomList() {
        if (!checkNetWork()) return

        mView.showLoading()
        RoomRepository.INSTANCE.getRooms(object : IBaseUserApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                // Only the ArrayList class is checked by this cast; the RoomBean element type is
                // not verified at runtime.
                mView.getRoomListSuccess(result as ArrayList<RoomBean>)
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
