/*
 * View callback that receives the fetched list of ProductBean entries.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomProductsView : IBaseUserView {

    fun getProductsSuccess(result: ArrayList<com.talbemex.android.bean.ProductBean>)
}
