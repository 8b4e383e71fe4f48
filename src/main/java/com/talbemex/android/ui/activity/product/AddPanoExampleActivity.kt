/*
 * Lets the user pick example panoramas from named category tabs and returns the chosen ones to the
 * calling screen. loadData asks the presenter for the categories, and getExamplePanoSuccess stores
 * them in mProducts and builds one tab per category. Selecting a tab copies that category's
 * products into mItems, which backs the MultiTypeAdapter. The binder's selection callback keeps
 * mSelectedProducts in step and refreshes the count in the top bar, and that same list is handed
 * to the selected-items dialog. The add button joins the selected ids and dataHash values into
 * comma-separated strings in the result Intent.
 */
package com.talbemex.android.ui.activity.product

import android.annotation.SuppressLint
import android.content.Intent
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.tabs.TabLayout
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.ExamplePanoBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.product.AddPanoExamplePresenter
import com.talbemex.android.presenter.product.view.IAddPanoExampleView
import com.talbemex.android.ui.fragment.product.ExamplePanoSelectedDialogFragment
import com.talbemex.android.ui.multitype.product.AddExamplePanoBinder
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_add_pano_example.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class AddPanoExampleActivity : BaseMvpActivity<AddPanoExamplePresenter>(), IAddPanoExampleView {

    override fun getPageName(): String = getString(R.string.add_pano_example_name)

    /**
     * The first lambda opens PanoPreviewActivity with the tapped item's id under "key_demo_id".
     * The second adds or removes the item from mSelectedProducts and then refreshes the count. The
     * contains checks stop duplicates and skip removing absent items.
     */
    private val mBinder by lazy {
        AddExamplePanoBinder({
            AnkoInternals.internalStartActivity(
                this,
                PanoPreviewActivity::class.java,
                arrayOf("key_demo_id" to it.id)
            )
        }, { data, isSelect ->
            if (isSelect) {
                if (!mSelectedProducts.contains(data)) {
                    mSelectedProducts.add(data)
                }
            } else {
                if (mSelectedProducts.contains(data)) {
                    mSelectedProducts.remove(data)
                }
            }
            updateSelectedCount()
        })
    }
    /**
     * The dialog receives the mSelectedProducts list instance itself. Because it is lazy, it must
     * not be created before initData assigns that lateinit list.
     */
    private val mSelectedDialog by lazy {
        ExamplePanoSelectedDialogFragment(mSelectedProducts)
    }
    /**
     * Holds only the current tab's products. Since the adapter wraps this instance, it is cleared
     * and refilled rather than reassigned.
     */
    private lateinit var mItems: ArrayList<ExamplePanoBean.ProductBean>
    private lateinit var mSelectedProducts: ArrayList<ExamplePanoBean.ProductBean>
    private lateinit var mAdapter: MultiTypeAdapter
    private lateinit var mProducts: ArrayList<ExamplePanoBean>

    override fun getUi(): Int = R.layout.activity_add_pano_example

    override fun initPresenter() {
        mPresenter = AddPanoExamplePresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        mSelectedProducts = arrayListOf()
    }

    override fun initView() {
        initAdapter()
        updateSelectedCount()
    }

    private fun initAdapter() {
        mItems = arrayListOf()
        mAdapter = MultiTypeAdapter(mItems)
        mAdapter.register(ExamplePanoBean.ProductBean::class.java, mBinder)

        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(0, dip(15), 0, dip(20), dip(74))
        )
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        top_bar_layout?.setBackClickListener {
            finish()
        }
        top_bar_layout?.setRightTextClickListener {
            mSelectedDialog.show(supportFragmentManager, "tag_add_example_pano_selected_dialog")
        }
        tab_segment?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showLoading()
                updateTabSelectedData()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
        // An empty selection shows a message dialog and keeps the screen open.
        add_btn?.onClick {
            if (mSelectedProducts.isEmpty()) {
                showOneActionDialog(getString(R.string.add_pano_example_dialog_selected_empty_message))
            } else {
                val ids = StringBuilder()
                val pids = StringBuilder()

                for (item in mSelectedProducts) {
                    ids.append(item.id).append(",")
                    pids.append(item.dataHash).append(",")
                }
                // Strips the trailing separator. For example, ids 3 and 7 build "3,7," and this
                // trims it to "3,7".
                if (ids.lastOrNull() == ',') ids.deleteCharAt(ids.lastIndex)
                if (pids.lastOrNull() == ',') pids.deleteCharAt(pids.lastIndex)

                setResult(RESULT_OK, Intent().apply {
                    putExtra("add_demo_panos_ids", ids.toString())
                    putExtra("add_pano_pids", pids.toString())
                    putExtra("add_is_from_demo_panos", true)
                })
                finish()
            }
        }
    }

    override fun loadData() {
        mPresenter.getExampleDatas()
    }

    override fun getExamplePanoSuccess(products: ArrayList<ExamplePanoBean>) {
        mProducts = products
        initTabSegment()
    }

    private fun initTabSegment() {
        // Clearing first means a second successful load, such as a retry, rebuilds the tabs
        // instead of appending duplicates.
        tab_segment?.removeAllTabs()
        mProducts.forEach { item ->
            val tab = tab_segment!!.newTab()
            tab.text = item.name
            tab_segment?.addTab(tab)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun updateTabSelectedData() {
        mItems.clear()
        mProducts.forEach { item ->
            if (item.name == tab_segment?.getTabAt(tab_segment!!.selectedTabPosition)?.text.toString()) {
                item.products.forEach { product ->
                    product.panoTypeName = item.name
                    mItems.add(product)
                }
            }
        }
        // The whole list was replaced, so the adapter is fully refreshed. hideLoading ends the
        // loading view that onTabSelected started.
        mAdapter.notifyDataSetChanged()
        hideLoading()
    }

    /**
     * Clears only the binder's mark at this adapter position. mSelectedProducts is not changed
     * here, so the shown count changes only if the caller has already removed the item.
     */
    fun updateUnselectedState(position: Int) {
        mBinder.mSelectedMap.delete(position)
        mAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    @SuppressLint("StringFormatInvalid")
    internal fun updateSelectedCount() {
        // The right-hand top-bar text shows the selection size, and tapping it opens the
        // selected-items dialog.
        top_bar_layout?.setRightText(getString(R.string.selected_count, mSelectedProducts.size))
    }

    override fun showLoading() {
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // Retrying reloads all categories through loadData, not just the current tab.
        empty_view?.showError {
            loadData()
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            loadData()
        }
    }

    /**
     * A login failure is posted as an EventBus event and is not handled on this screen.
     */
    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }
}
