/*
 * Turns product and room actions on one screen into repository requests and sends each outcome
 * back to an IProductContentView. Every public method follows the same path. It may first check
 * checkNetWork and show a loader, then hands the request to the ProductRepository or
 * RoomRepository singleton with an anonymous IBaseUserApiResultListener. Each of that listener's
 * five callbacks hides the loader before calling exactly one outcome method on the view. The only
 * state shared across calls is mView from BasePresenter, so callbacks reach whatever view it holds
 * when the response arrives. Success results arrive as Any and are cast to the bean type the
 * matching view method expects.
 */
package com.talbemex.android.presenter.product

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.data.protocol.CreateDemoPanosReq
import com.talbemex.android.data.protocol.UpdateProductsReq
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.presenter.product.view.IProductContentView
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq

import java.util.ArrayList

/**
 * Keeps no fields of its own, so overlapping requests share only the view and its loader, and the
 * first response to arrive hides a loader another request may still need.
 */
class ProductContentPresenter : BasePresenter<IProductContentView>() {

    /**
     * Loads the product list for roomId, and is the only method here that uses showLoading and
     * hideLoading instead of the tip loading view.
     */
    fun getProducts(roomId: Int) {
        // When checkNetWork reports false the method returns before any loader or request, so no
        // callback fires for this call.
        if (!checkNetWork()) return

        mView.showLoading()
        ProductRepository.INSTANCE.getProducts(
            roomId,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideLoading()
                    // The cast is unchecked because of generic erasure: a list of another element
                    // type passes here and fails only when the view reads an element, while a
                    // result that is not an ArrayList throws ClassCastException at once.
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
     * Creates a product in roomId. Unlike most methods here it does not check checkNetWork first,
     * so a missing connection surfaces only through noNet, which shows a fixed message instead of
     * calling noNetHandling.
     */
    fun addProduct(
        name: String,
        type: Int,
        roomId: Int,
        dataHash: String,
        isShowLoading: Boolean = true
    ) {
        // With isShowLoading false the tip loader is never shown, yet every callback below still
        // calls hideTipLoadingView, so that view method has to cope with being called while no
        // loader is up.
        if (isShowLoading) mView.showTipLoadingView()
        // The arguments are positional and the repository takes dataHash before roomId, the
        // reverse of this method's parameter order, so edits must follow the repository's order.
        ProductRepository.INSTANCE.createProduct(
            name,
            type,
            dataHash,
            roomId,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // The flag is echoed back, so a call made with isShowLoading false ends in
                    // addProductSuccess(bean, false) and the view can tell which kind of call
                    // produced the result.
                    mView.addProductSuccess(result as ProductBean, isShowLoading)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)
                }

                override fun error() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("添加失败，请重试")
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("网络连接失败")
                }
            })
    }

    /**
     * Sends defaultGoodsId and roomId to RoomRepository.editRoom and hands the returned RoomBean
     * to the view; error shows a fixed message while noNet defers to the view's own handling.
     */
    fun editRoom(defaultGoodsId: Int, roomId: Int, isShowLoading: Boolean = true) {
        if (!checkNetWork()) return
        if (isShowLoading) mView.showTipLoadingView()
        // Named arguments bind each value to its parameter by name, so the order written here does
        // not have to match the repository's declaration.
        RoomRepository.INSTANCE.editRoom(defaultGoodsId = defaultGoodsId, roomId = roomId, listener = object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.editRoomSuccess(result as RoomBean)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("设置失败，请重试")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }

        })
    }


    /**
     * Sends the reorder request with no network check and no loader, so nothing is shown while it
     * runs and every outcome goes straight to the view; success carries the product list cast from
     * the result.
     */
    fun sortProduct(updateProducts: UpdateProductsReq) {
        ProductRepository.INSTANCE.sortProducts(
            updateProducts,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.sortProductSuccess(result as ArrayList<ProductBean>)
                }

                override fun failed(failedMsg: String) {
                    mView.showFailedMsg(failedMsg)
                }

                override fun error() {
                    mView.errorHandling()
                }

                override fun noNet() {
                    mView.noNetHandling()
                }
            })
    }


    /**
     * The ids string is passed through unchanged, and success carries no data to the view, only
     * isShowLoading, so any change to the displayed list is left to the view.
     */
    fun deleteProducts(ids: String, isShowLoading: Boolean = true) {
        if (!checkNetWork()) return
        if (isShowLoading) mView.showTipLoadingView()
        ProductRepository.INSTANCE.deleteProducts(
            ids,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // The result object is ignored here; only the flag tells the view whether this
                    // was a visible or a silent delete.
                    mView.deleteProductsSuccess(isShowLoading)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)
                }

                override fun error() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("删除失败，请重试")
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.noNetHandling()
                }
            })
    }

    /**
     * Copies products as described by copyProductsReq and returns the new products as a list.
     */
    fun copyProducts(copyProductsReq: CopyProductsReq, isShowLoading: Boolean = true) {
        if (!checkNetWork()) return

        if (isShowLoading) {
            mView.showTipLoadingView()
        }

        ProductRepository.INSTANCE.copyProducts(
            copyProductsReq,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // copyProducts and createDemoPanos both report success through
                    // copyProductsSuccess, so the view cannot tell from this call alone which
                    // request produced the list.
                    mView.copyProductsSuccess(result as ArrayList<ProductBean>, isShowLoading)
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
                    mView.noNetHandling()
                }

            })
    }

    /**
     * Always shows the tip loader, since there is no isShowLoading parameter, and casts success to
     * a list of AssetBean for copyAssetsSuccess.
     */
    fun copyAssats(copyAssetsReq: CopyAssetsReq) {
        if (!checkNetWork()) return
        mView.showTipLoadingView()

        ProductRepository.INSTANCE.copyAssets(
            copyAssetsReq,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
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
                    mView.noNetHandling()
                }

            })
    }

    /**
     * Follows the same flow as copyProducts but through the repository's createDemoPanos request,
     * and its error callback shows the same fixed message as copyProducts and copyAssats.
     */
    fun createDemoPanos(createDemoPanosReq: CreateDemoPanosReq, isShowLoading: Boolean = true) {
        if (!checkNetWork()) return

        if (isShowLoading) {
            mView.showTipLoadingView()
        }

        ProductRepository.INSTANCE.createDemoPanos(
            createDemoPanosReq,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    mView.copyProductsSuccess(result as ArrayList<ProductBean>, isShowLoading)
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
                    mView.noNetHandling()
                }

            })
    }

    /**
     * Only name and presenter reach the repository. copyRoomId is not read in this method; isCopy
     * is passed on to the view.
     */
    fun createRoom(copyRoomId: Int = -1, name: String, presenter: String, isCopy: Boolean = false) {
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        RoomRepository.INSTANCE.createRoom(name, presenter, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                val room = result as RoomBean
                mView.hideTipLoadingView()
                // The second argument tells the view whether the room was created as a copy.
                mView.createRoomSuccess(room, isCopy)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                // Unlike the fixed messages in most other error callbacks, this one defers to
                // errorHandling, as getProducts and sortProduct do.
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }
        })
    }

    /**
     * position is never sent to the repository; it is captured by the listener and handed back
     * with the refreshed ProductBean, so refreshPano(42, 3) ends in refreshPanoSuccess(bean, 3)
     * and the view knows which item the result belongs to.
     */
    fun refreshPano(productId: Int, position: Int) {
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        ProductRepository.INSTANCE.refreshPano(productId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.refreshPanoSuccess(result as ProductBean, position)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
               // Server failures go to refreshPanoFailed rather than showFailedMsg, the only
               // failed callback here with its own view method.
               mView.refreshPanoFailed(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.showFailedMsg("获取失败")
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }
        })
    }


}
