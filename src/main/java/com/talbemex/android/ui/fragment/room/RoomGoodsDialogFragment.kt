/*
 * Shows a live room's goods in a bottom sheet and lets the user pick the current one. The current
 * product's pid is kept in the fragment arguments. The presenter fetches the goods and returns
 * them through the view callbacks, which refill the adapter list. Picking a different row saves
 * its dataHash, posts a RoomGoodSwitchEvent with it, and closes the sheet.
 */
package com.talbemex.android.ui.fragment.room

import androidx.core.os.bundleOf
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.event.RoomGoodSwitchEvent
import com.talbemex.android.presenter.room.RoomGoodsPresenter
import com.talbemex.android.presenter.room.view.RoomGoodsView
import com.talbemex.android.ui.multitype.room.RoomGoodsBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.fragment_room_goods.*

import org.greenrobot.eventbus.EventBus

/**
 * 直播间商品框
 */
class RoomGoodsDialogFragment() : BaseBottomSheetDialogFragment(),
    RoomGoodsView {

    // The product goes into the arguments, so a sheet the system re-creates still has it.
    constructor(productPid: String) : this() {
        arguments = bundleOf("key_product_pid" to productPid)
    }

    /**
     * Reads and writes the arguments bundle. A read throws if the fragment has no arguments or no
     * pid, so the fragment must be built with the pid constructor.
     */
    private var mProductPid: String
        get() = requireArguments().getString("key_product_pid")!!
        set(value) = requireArguments().putString("key_product_pid", value)

    override fun getUi(): Int = R.layout.fragment_room_goods

    private lateinit var mItems: ArrayList<Any>
    private lateinit var mAdapter: MultiTypeAdapter

    private val mPresenter: RoomGoodsPresenter by lazy { RoomGoodsPresenter() }
    private var mGoods = ArrayList<GoodsBean>()

    override fun initData() {
        // Sets this fragment as the presenter's view, so getGoods results reach getGoodsSuccess or
        // the failure callbacks.
        mPresenter.mView = this
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        mItems = ArrayList()
        mAdapter = MultiTypeAdapter(mItems)
        // The binder takes the pid value as it is now, to choose which row to highlight. Later
        // changes to mProductPid do not reach it.
        mAdapter.register(
            GoodsBean::class.java,
            RoomGoodsBinder(
                mProductPid
            ) {
                // Tapping the current product only closes the sheet. If A is current and B is
                // tapped, B is saved and the event carries B.
                if (mProductPid != it.dataHash) {
                    mProductPid = it.dataHash
                    EventBus.getDefault()
                        .post(RoomGoodSwitchEvent(mProductPid))
                    //关闭弹框
                    dismiss()
                } else {
                    //关闭弹框
                    dismiss()
                }
            }
        )
        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(20)))
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        close_img?.onClick {
            dismiss()
        }
    }

    override fun loadData() {
        mPresenter.getGoods()
    }

    /**
     * 获取商品
     */
    override fun getGoodsSuccess(result: ArrayList<GoodsBean>) {
        // Each success replaces the whole list and redraws every row, so an empty result leaves
        // the sheet empty.
        mGoods = result
        mItems.clear()
        mItems.addAll(mGoods)
        mAdapter.notifyDataSetChanged()
    }

    override fun loginFailure() {
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    /**
     * Load errors and lost network both show a failed tip with a fixed message. The other
     * callbacks do nothing.
     */
    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun serverUpgradeHandling() {
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

}
