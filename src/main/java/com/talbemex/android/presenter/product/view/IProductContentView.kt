/*
 * View contract for a screen that edits products and rooms. It has a tip loading indicator and one
 * success callback per operation, and several of those callbacks carry an isShowTip flag.
 * Refreshing a pano is the only operation with its own failure callback, which takes a message
 * string.
 */
package com.talbemex.android.presenter.product.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean

interface IProductContentView : IBaseUserView {

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun getProductsSuccess(result:ArrayList<ProductBean>)

    fun refreshPanoSuccess(productBean: ProductBean, position:Int)

    fun refreshPanoFailed(message:String)

    fun createRoomSuccess(room: RoomBean, isCopy:Boolean)

    fun editRoomSuccess(roomBean: RoomBean)

    fun addProductSuccess(productBean: ProductBean, isShowTip:Boolean)

    fun copyAssetsSuccess(assets:ArrayList<AssetBean>)

    fun deleteProductsSuccess(isShowTip:Boolean)

    fun copyProductsSuccess(products:ArrayList<ProductBean>, isShowTip:Boolean)

    fun sortProductSuccess(products:ArrayList<ProductBean>)
}
