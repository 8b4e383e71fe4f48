/*
 * View callback that receives a single ProductBean.PanoBean of demo data when it loads.
 */
package com.talbemex.android.presenter.product.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.ProductBean

interface IPanoPreviewView : IBaseUserView {

    fun getDemoDataSuccess(panoBean: ProductBean.PanoBean)
}
