/*
 * View contract through which a presenter reports several results: room creation, product loading
 * and adding, and copying or moving assets. It can also show and hide a separate tip loading
 * indicator around work.
 */
package com.talbemex.android.presenter.album.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean

import java.util.ArrayList

interface ISelectAddContentView : IBaseUserView {

    fun createRoomSuccess(room: RoomBean, isCopy: Boolean)

    fun getProductsSuccess(result: ArrayList<ProductBean>)

    fun addProductSuccess(productBean: ProductBean, isShowTip: Boolean)

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun copyAssetsSuccess(assets: ArrayList<AssetBean>)

    fun moveAssetsSuccess(assets: ArrayList<AssetBean>)

}
