/*
 * Presents a bottom sheet of products for a room and lets the user pick one. Products come from
 * RoomProductsPresenter when a room id is given, or from the list handed to show() when the room
 * id is -1. Either way they end in getProductsSuccess, which sorts them and fills the adapter.
 * Picking a product other than the current one saves its id in the arguments and posts
 * RoomProductSwitchEvent. Any pick closes the sheet.
 */
package com.talbemex.android.ui.fragment.room

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.presenter.room.RoomProductsPresenter
import com.talbemex.android.presenter.room.view.IRoomProductsView
import com.talbemex.android.ui.multitype.room.RoomProductsBinder
import com.qmuiteam.qmui.kotlin.dip

import kotlinx.android.synthetic.main.fragment_room_products.*

import org.greenrobot.eventbus.EventBus

class RoomProductsDialogFragment() : BaseBottomSheetDialogFragment(), IRoomProductsView {

    // The room and product go into the arguments, so a sheet the system re-creates still has them.
    constructor(roomId: Int, productDefaultId: Int) : this() {
        arguments = bundleOf("key_room_id" to roomId, "key_product_default_id" to productDefaultId)
    }

    /**
     * Read from the arguments on every access. Bundle.getInt gives 0 when the key is missing.
     */
    private val mRoomId get() = requireArguments().getInt("key_room_id")
    /**
     * Backed by the arguments rather than a field, so the chosen id lives as long as the
     * fragment's arguments do.
     */
    private var mProductDefaultId: Int
        get() = requireArguments().getInt("key_product_default_id")
        set(value) = requireArguments().putInt("key_product_default_id", value)

    private val mPresenter by lazy { RoomProductsPresenter() }

    private val mItems by lazy { ArrayList<ProductBean>() }
    private val mAdapter by lazy { MultiTypeAdapter(mItems) }
    /**
     * Holds the last full product list, either the one handed in by show() or the one last loaded.
     */
    private var mProducts = ArrayList<ProductBean>()

    override fun getUi(): Int {
        return R.layout.fragment_room_products
    }

    override fun initData() {
        // Must be set before loadData, so that presenter callbacks reach this sheet.
        mPresenter.mView = this
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        mAdapter.register(
            ProductBean::class.java, RoomProductsBinder(mProductDefaultId, {
                if (mProductDefaultId != it.id) {
                    mProductDefaultId = it.id
                    EventBus.getDefault().post(RoomProductSwitchEvent(it))
                }

                dismiss()
            })
        )

        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(20)))
        recycler_view?.adapter = mAdapter
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        products: ArrayList<ProductBean>,
        productDefaultId: Int
    ) {
        // DialogFragment.show commits its transaction without running it at once. The list and id
        // set on the next lines are therefore in place before loadData reads them.
        super.show(manager, tag)
        mProducts = products
        mProductDefaultId = productDefaultId
    }

    override fun initListener() {

        title_layout?.setBackClickListener {
            dismiss()
        }
    }

    override fun loadData() {
        // A room id of -1 means the products were handed in through show()
        if (mRoomId == -1) {
            getProductsSuccess(mProducts)
        } else {
            mPresenter.getProducts(mRoomId)
        }
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {
        hideLoading()
        // Sorts in place by ProductBean's natural order, so a list passed in by the caller is
        // reordered too.
        result.sort()
        mProducts = result
        mItems.clear()
        mItems.addAll(result)
        mAdapter.notifyDataSetChanged()
    }

    override fun loginFailure() {
    }

    override fun showLoading() {
        // The empty view doubles as the loading indicator and is hidden once products arrive.
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }
}
