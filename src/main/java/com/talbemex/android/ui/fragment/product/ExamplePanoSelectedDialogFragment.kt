/*
 * Shows the products already picked in the host screen as a bottom-sheet list and lets the user
 * remove them one at a time or all at once. The adapter draws from mItems, a separate copy that
 * loadData fills from mSelectedProducts. Each removal changes both lists, refreshes the title
 * count and passes the product id to the host's updateUnselectedState. The host must be an
 * AddPanoExampleActivity, or the casts fail.
 */
package com.talbemex.android.ui.fragment.product

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.ExamplePanoBean
import com.talbemex.android.ui.activity.product.AddPanoExampleActivity
import com.talbemex.android.ui.multitype.product.ExamplePanoSelectedBinder
import com.qmuiteam.qmui.kotlin.dip
import kotlinx.android.synthetic.main.fragment_example_pano_selected.*

class ExamplePanoSelectedDialogFragment(private var mSelectedProducts: ArrayList<ExamplePanoBean.ProductBean>) : BaseBottomSheetDialogFragment() {

    // For the system's re-creation: the re-created host has nothing selected either.
    constructor() : this(arrayListOf())

    private lateinit var mAdapter: MultiTypeAdapter
    // This list is refilled from mSelectedProducts in loadData, so every removal must touch both
    // lists to keep the rows and the count in step.
    private lateinit var mItems: ArrayList<ExamplePanoBean.ProductBean>

    override fun getUi(): Int {
        return R.layout.fragment_example_pano_selected
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        mItems = ArrayList()
        mAdapter = MultiTypeAdapter(mItems)
        // The second callback handles one row: it drops the product from both lists, removes the
        // row at pos, then updates the title and the host.
        mAdapter.register(ExamplePanoBean.ProductBean::class.java, ExamplePanoSelectedBinder({

        }, { pos, t ->
            mSelectedProducts.remove(t)
            mItems.remove(t)
            mAdapter.notifyItemRemoved(pos)
            updateSelectedCount()
            (activity as AddPanoExampleActivity).updateUnselectedState(t.id)}))

        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(15),
                0,
                dip(20),
                dip(20))
        )
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        title_layout?.setBackClickListener {
            dismiss()
        }

        title_layout?.setRightTextClickListener {
            // With nothing listed, the clear dialog is not shown.
            if (mItems.isEmpty()) {
                return@setRightTextClickListener
            }
            mContext.showTwoActionDialog(
                getString(R.string.is_clear_selected_content),
                positiveText = getString(R.string.text_clear)
            ) {
                // The loop walks mItems but removes only from mSelectedProducts, so the list being
                // walked does not change during the loop. mItems is cleared afterwards.
                mItems.forEach { item ->
                    mSelectedProducts.remove(item)
                    (activity as AddPanoExampleActivity).updateUnselectedState(item.id)
                }
                mSelectedProducts.clear()
                mItems.clear()
                mAdapter.notifyDataSetChanged()
                updateSelectedCount()
            }
        }
    }

    // This needs initAdapter to have run first, because mItems and mAdapter are lateinit and throw
    // if read before they are set.
    override fun loadData() {
        mItems.clear()
        mItems.addAll(mSelectedProducts)
        mAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    fun updateSelectedCount() {
        // The count comes from mSelectedProducts. For example, three picked products give
        // selected_count formatted with 3.
        title_layout?.setTitleText(getString(R.string.selected_count, mSelectedProducts.size))
    }

}
