/*
 * View callback that receives a list of ExamplePanoBean items after a successful load.
 */
package com.talbemex.android.presenter.product.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.ExamplePanoBean

interface IAddPanoExampleView : IBaseUserView {

    fun getExamplePanoSuccess(products:ArrayList<ExamplePanoBean>)
}
