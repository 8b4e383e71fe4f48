/*
 * View callbacks that each hand back the updated RoomBean after the recommendation or product list
 * setting changes.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomMoreSetView : IBaseUserView {

    fun setAllowRecommendSuccess(room: com.talbemex.android.bean.RoomBean)

    fun showProductsListSuccess(room: com.talbemex.android.bean.RoomBean)

}
