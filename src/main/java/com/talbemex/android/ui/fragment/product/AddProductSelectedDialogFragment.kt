/*
 * Shows the checked entries of the products passed in and lets the user remove one or clear them
 * all. loadData filters mProducts into mItems, which backs the adapter. Removals and clears change
 * only mItems, then report each item to the host AddRoomProductActivity through
 * updateUnselectedState. After every change the title shows the new size of mItems. The host
 * activity must be an AddRoomProductActivity, because it is cast without a check.
 */
package com.talbemex.android.ui.fragment.product

import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.ui.activity.product.AddRoomProductActivity
import com.talbemex.android.ui.multitype.product.AddProductSelectedBinder
import com.qmuiteam.qmui.kotlin.dip

class AddProductSelectedDialogFragment(var mProducts: ArrayList<Any>) : BaseBottomSheetDialogFragment() {

    // For the system's re-creation: the re-created host has nothing selected either.
    constructor() : this(arrayListOf())

    /**
     * Holds only the checked entries shown in the list; it is a separate list from mProducts, so
     * removing an entry here leaves mProducts' contents as they were.
     */
    private val mItems: ArrayList<Any> by lazy { ArrayList() }
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    override fun getUi(): Int {
        return R.layout.fragment_add_product_selected
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        mAdapter.register(
            Any::class.java,
            AddProductSelectedBinder({
            }, { position, data ->
                mItems.remove(data)
                // The entry leaves mItems before the count is refreshed, so the title already
                // excludes it: three selected becomes two.
                mAdapter.notifyItemRemoved(position)
                updateSelectedCount()
                (activity as AddRoomProductActivity).updateUnselectedState(data)
            })
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(15),
                0,
                dip(20),
                dip(20)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter
    }

    override fun initListener() {
        requireView().findViewById<TopbarView>(R.id.title_layout)?.setBackClickListener {
            dismiss()
        }
        requireView().findViewById<TopbarView>(R.id.title_layout)?.setRightTextClickListener {
            // With nothing selected, the clear action does nothing and no confirm dialog appears.
            if (mItems.isEmpty()) {
                return@setRightTextClickListener
            }

            mContext.showTwoActionDialog(
                getString(R.string.is_clear_selected_content),
                positiveText = getString(R.string.text_clear)
            ) {
                // The host is told about each item before the clear, because once the list is
                // emptied nothing would be left to report.
                mItems.forEach { item ->
                    (activity as AddRoomProductActivity).updateUnselectedState(item)
                }
                mItems.clear()
                mAdapter.notifyDataSetChanged()
                updateSelectedCount()
            }
        }
    }

    override fun loadData() {
        // Clearing first makes each load rebuild the list rather than append the same entries
        // again.
        mItems.clear()
        mProducts.forEach { item ->
            if (item is AssetBean && item.isChecked) {
                mItems.add(item)
            }
            if (item is ProductBean && item.isChecked) {
                mItems.add(item)
            }
        }
        mAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        // With two items left, for example, the title is R.string.selected_count formatted with 2.
        requireView().findViewById<TopbarView>(R.id.title_layout)?.setTitleText(
            getString(
                R.string.selected_count,
                mItems.size
            )
        )
    }
}
