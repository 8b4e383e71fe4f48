/*
 * View contract for the goods-list screen: it receives the loaded list and a server-upgrade notice
 * on top of IBaseUserView.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.GoodsBean

interface RoomGoodsView : IBaseUserView {

    fun getGoodsSuccess(result: ArrayList<GoodsBean>)

    /**
     * 服务器升级
     */
    fun serverUpgradeHandling()
}
