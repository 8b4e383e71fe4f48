/*
 * View contract with a tip loading indicator and a callback that receives a loaded ProductBean
 * list.
 */
package com.talbemex.android.presenter.product.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.ProductBean

interface IAddRoomProductView : IBaseUserView {

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun getProductsSuccess(result:ArrayList<ProductBean>)
}
