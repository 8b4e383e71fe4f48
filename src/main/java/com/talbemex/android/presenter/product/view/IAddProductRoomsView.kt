/*
 * View callback that receives the RoomBean list once a room query succeeds.
 */
package com.talbemex.android.presenter.product.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.RoomBean

interface IAddProductRoomsView : IBaseUserView {

    fun getRoomListSuccess(rooms:ArrayList<RoomBean>)
}
