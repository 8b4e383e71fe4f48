/*
 * Contract for the gallery content screen: showing and hiding a loading tip, and receiving the
 * results of room creation or copying and of adding products.
 */
package com.talbemex.android.ui.activity.album.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean

interface IGalleryContentView: IBaseUserView {

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun createRoomSuccess(room: RoomBean, isCopy : Boolean)

    fun addProductSuccess(productBean: ProductBean, isShowTip : Boolean)

}
