package com.talbemex.android.presenter.album

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.album.view.ISelectAddContentView
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.activity.album.bean.MoveAssetsReq
import java.util.ArrayList

/**
 * Drives the screen for choosing where content goes: listing a room's products, creating products
 * and rooms, and copying or moving assets. Every method except addProduct first calls checkNetWork
 * and skips the request when it returns false. Each method then shows a loading indicator, calls a
 * repository singleton, and in every callback hides that same indicator before reporting to the
 * view. getProducts uses the full-screen loading view, and the other methods use the tip loading
 * view. Successful results are cast to the expected bean type, so a result of the wrong shape
 * throws ClassCastException.
 */
class SelectAddContentPresenter : BasePresenter<ISelectAddContentView>() {
    /**
     * 获取项目列表
     *
     * @param roomId
     */
    fun getProducts(roomId: Int) {
        // Without a network the method returns before any loading indicator is shown, so no hide
        // call is needed.
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        ProductRepository.INSTANCE.getProducts(roomId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The result is cast to a product list without a type check.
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

        })
    }

    /**
     * 添加项目
     */
    fun addProduct(name: String, type: Int, roomId: Int, dataHash: String, isShowLoading: Boolean = true) {
        // isShowLoading only controls showing the tip view. hideTipLoadingView is still called in
        // every callback, and the flag is passed on to addProductSuccess.
        if (isShowLoading) {
            mView.showTipLoadingView()
        }
        // The repository takes dataHash before roomId, which is the reverse of this method's own
        // parameter order.
        ProductRepository.INSTANCE.createProduct(name, type, dataHash, roomId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.addProductSuccess(result as ProductBean, isShowLoading)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            // A generic error is shown to the user as a fixed retry message rather than going
            // through errorHandling.
            override fun error() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("添加失败，请重试")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                // Because addProduct skips checkNetWork, a lost connection surfaces only here, as
                // a fixed message.
                mView.showFailedMsg("网络连接失败")
            }

        })

    }

    /**
     * 复制媒体资源
     *
     */
    fun copyAssats(copyAssetsReq: CopyAssetsReq) {
        // The request object is passed through unchanged, and its contents are built by the
        // caller.
        if (!checkNetWork()) {
            return
        }
        mView.showTipLoadingView()
        ProductRepository.INSTANCE.copyAssets(copyAssetsReq, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                // On success the repository returns the resulting assets, which are cast to an
                // asset list.
                mView.copyAssetsSuccess(result as ArrayList<AssetBean>)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("添加失败")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("网络连接失败")
            }

        })

    }

    /**
     * 移动媒体资源
     *
     */
    fun moveAssats(moveAssetsReq: MoveAssetsReq) {
        if (!checkNetWork()) {
            return
        }
        mView.showTipLoadingView()
        ProductRepository.INSTANCE.moveAssets(moveAssetsReq, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                // Same flow as copyAssats, but the success result goes to moveAssetsSuccess.
                mView.moveAssetsSuccess(result as ArrayList<AssetBean>)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("添加失败")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("网络连接失败")
            }

        })

    }

    /**
     * 创建房间
     *
     * @param copyRoomId  复制房间
     * @param name        房间名称，如厨房、会议室
     */

    fun createRoom(copyRoomId: Int = -1, name: String, presenter: String, isCopy: Boolean = false) {
        // Only name and presenter are sent to the repository.
        if (!checkNetWork()) {
            return
        }
        mView.showTipLoadingView()
        RoomRepository.INSTANCE.createRoom(name, presenter, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                val bean = result as RoomBean
                mView.hideTipLoadingView()
                // The second argument to createRoomSuccess is always false here.
                mView.createRoomSuccess(bean, false)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                // Unlike the asset and product creation methods, createRoom reports errors and
                // lost connections through the view's generic handlers.
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }

        })

    }


}
