/*
 * Loads the media assets of one product for the add-room-albums view. getAssets shows a loading
 * indicator and asks ProductRepository for the list. In every listener outcome it hides the
 * indicator before forwarding to the matching view callback. No network check is made beforehand,
 * so a missing connection is reported only through the noNet callback.
 */
package com.talbemex.android.presenter.album

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.presenter.album.view.IAddRoomAlbumsView
import java.util.ArrayList

class AddRoomAlbumsPresenter : BasePresenter<IAddRoomAlbumsView>() {

    /**
     * 获取媒体资源列表
     *
     */
    fun getAssets(productId: Int) {
        mView.showLoading()
        ProductRepository.INSTANCE.getAssetList(productId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast is unchecked, so a result that is not a list throws ClassCastException
                // here, after the indicator has already been hidden.
                mView.getAssetsSuccess(result as ArrayList<AssetBean>)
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
