/*
 * View contract for the editable goods screen: it gets list, add and delete results, and it can
 * show or hide the tip indicator that add and delete use.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.GoodsBean

interface TalbemexContentView : IBaseUserView {

    fun getGoodsSuccess(result: ArrayList<GoodsBean>)

    fun addGoodsSuccess(result: GoodsBean)

    fun deleteGoodsSuccess(result: GoodsBean, position: Int)

    fun showTipLoadingView()

    fun hideTipLoadingView()

    /**
     * 服务器升级
     */
    fun serverUpgradeHandling()
}
