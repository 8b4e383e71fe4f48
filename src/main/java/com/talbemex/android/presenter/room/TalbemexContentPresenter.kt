/*
 * Backs the content screen's goods list with three repository calls: load, add and delete. Each
 * call shows one of two loading indicators and hides that same indicator first in every listener
 * outcome. Loading uses the full loading view and the generic error and no-network handlers. Add
 * and delete use the lighter tip indicator and report error and no-network as messages through
 * showFailedMsg instead. Only getGoods checks the network before it starts a request.
 */
package com.talbemex.android.presenter.room

import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.data.repository.TalbemexRepository
import com.talbemex.android.presenter.room.view.TalbemexContentView

class TalbemexContentPresenter : BasePresenter<TalbemexContentView>() {

    fun getGoods() {
        // If the check fails, nothing is shown and no request is made; add and delete have no such
        // guard and rely on the repository's noNet callback.
        if (!checkNetWork()) return

        mView.showLoading()
        TalbemexRepository.INSTANCE.getGoods(object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast only checks for ArrayList; the GoodsBean element type is erased and is
                // checked when the view reads the items.
                mView.getGoodsSuccess(result as ArrayList<GoodsBean>)
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideLoading()
                mView.noNetHandling()
            }

            override fun serverUpgrade() {
                mView.hideLoading()
                mView.serverUpgradeHandling()
            }
        })
    }

    /**
     * Adding and deleting do not check the network up front, so a missing connection is reported
     * only through the noNet branch, as a fixed message.
     */
    fun addGoods(dataHash: String) {
        mView.showTipLoadingView()
        TalbemexRepository.INSTANCE.addGoods(
            0,
            dataHash,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // The new item comes back from the repository as a single GoodsBean, which the
                    // view can insert without reloading the whole list.
                    mView.addGoodsSuccess(result as GoodsBean)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)
                }

                override fun error() {
                    mView.hideTipLoadingView()
                    // Unlike getGoods, a general error here shows a fixed message rather than
                    // calling errorHandling.
                    mView.showFailedMsg("添加失败，请重试")
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("网络连接失败")
                }

                override fun serverUpgrade() {
                    mView.hideTipLoadingView()
                    mView.serverUpgradeHandling()
                }
            })
    }

    /**
     * Position is not used for the request; it is handed back unchanged to deleteGoodsSuccess,
     * together with the same bean, once deletion succeeds.
     */
    fun deleteGoods(goodsBean: GoodsBean, position: Int) {
        mView.showTipLoadingView()
        TalbemexRepository.INSTANCE.deleteGoods(
            goodsBean.id,
            object : IBaseUserApiResultListener {
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                // The repository's result value is ignored; success only means the id was deleted.
                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    mView.deleteGoodsSuccess(goodsBean, position)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)
                }

                override fun error() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("删除失败，请重试")
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg("网络连接失败")
                }

                override fun serverUpgrade() {
                    mView.hideTipLoadingView()
                    mView.serverUpgradeHandling()
                }
            })
    }
}
