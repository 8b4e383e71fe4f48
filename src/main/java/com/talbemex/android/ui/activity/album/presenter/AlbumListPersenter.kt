/*
 * Presenter that sends album asset and product requests through ProductRepository.INSTANCE and
 * passes each outcome to the attached IAlbumListView. Every public method follows the same path:
 * it returns early when checkNetWork() is false, shows a loading indicator, and calls the
 * repository with an anonymous IBaseUserApiResultListener. Each of the five callbacks hides the
 * indicator first, then forwards to exactly one view method. The mView from BasePresenter is the
 * only shared state, so a view must be attached before any method runs. The rename-only
 * editProduct uses the tip-style indicator, while the other methods use the full loading view.
 */
package com.talbemex.android.ui.activity.album.presenter

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.ui.activity.album.view.IAlbumListView

/**
 * @description 相册详情
 */
class AlbumListPersenter : BasePresenter<IAlbumListView>() {

    /**
     * 获取资源列表
     */
    fun getAssetList(productId: Int) {
        // Returning here happens before showLoading, so the offline path needs no matching hide
        // call.
        if (!checkNetWork()) return
        mView.showLoading()
        // Each callback hides the loader before anything else, so the indicator closes whichever
        // outcome arrives.
        ProductRepository.INSTANCE.getAssetList(productId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast relies on the repository delivering an ArrayList<AssetBean> as the
                // result for this request; any other type throws ClassCastException inside the
                // callback.
                mView.getAssetListSuccess(result as ArrayList<AssetBean>)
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
     * 批量删除资源
     */
    fun deleteAssets(ids: String) {
        if (!checkNetWork()) return
        mView.showLoading()
        // ids goes to the repository unchanged as one string, so callers must build it in whatever
        // form the repository expects.
        ProductRepository.INSTANCE.deleteAssets(ids, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The result is forwarded untyped, so the view decides how to read it.
                mView.deleteAssetsSuccess(result)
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
     * 修改产品
     */
    fun editProduct(productId: Int, name: String, roomId: Int, thumbUrl: String) {
        if (!checkNetWork()) return
        mView.showLoading()
        // All four edited fields go out in one request, so the caller must supply current values
        // even for fields it does not change.
        ProductRepository.INSTANCE.editProduct(productId, name, roomId, thumbUrl, object :
            IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.editProductSuucee(result)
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
     * Rename-only overload: because listener is passed by name after two positional arguments,
     * every repository parameter in between must have a default value.
     */
    fun editProduct(productId: Int, name: String) {
        if (!checkNetWork()) return
        // This overload pairs showLoadingTip with hideLoadingTip instead of showLoading and
        // hideLoading, so any edit here must keep the pair matched in all five callbacks.
        mView.showLoadingTip()
        ProductRepository.INSTANCE.editProduct(productId, name, listener = object :
            IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoadingTip()
                mView.loginFailure()
            }
            override fun successful(result: Any) {
                mView.hideLoadingTip()
                // Both overloads report success through the same editProductSuucee, so the view
                // cannot tell which overload ran.
                mView.editProductSuucee(result)
            }

            override fun failed(failedMsg: String) {
                mView.hideLoadingTip()
                mView.showFailedMsg(failedMsg)
            }
            override fun error() {
                mView.hideLoadingTip()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideLoadingTip()
                mView.noNetHandling()
            }
        })
    }

}
