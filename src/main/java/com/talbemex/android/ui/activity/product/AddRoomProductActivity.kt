/*
 * Lists the products of one room and lets the user pick panoramas and individual album images to
 * copy, then returns the picks to the caller as copy requests in the result intent. Products
 * arrive from the presenter through getProductsSuccess and fill mItems, which backs the adapter. A
 * panorama's check state is set in PanoPreviewActivity and an album's image choices in
 * AddRoomAlbumsActivity, and both come back through onActivityResult. Each change rebuilds
 * selectItems, the list shared with the selected-items dialog, and the count in the top bar.
 */
package com.talbemex.android.ui.activity.product

import android.app.Activity
import android.content.Intent
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.product.AddRoomProductPresenter
import com.talbemex.android.presenter.product.view.IAddRoomProductView
import com.talbemex.android.ui.activity.album.AddRoomAlbumsActivity
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.fragment.product.AddProductSelectedDialogFragment
import com.talbemex.android.ui.multitype.product.AddRoomProductBinder
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_add_room_product.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

class AddRoomProductActivity : BaseMvpActivity<AddRoomProductPresenter>(), IAddRoomProductView {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell an album result from a panorama preview
         * result.
         */
        const val REQUEST_ALBUM_CODE = 2//相册请求码
        const val REQUEST_PANO_PREVIEW = 1

    }

    override fun getUi(): Int = R.layout.activity_add_room_product

    override fun getPageName(): String {
        return getString(R.string.add_room_product_name)
    }

    override fun initPresenter() {
        mPresenter = AddRoomProductPresenter()
        mPresenter.mView = this
    }

    /** 当前选中项 */
    var selectItem: ProductBean? = null

    /** 房间id */
    private val mRoomId by lazy {
        // Falls back to -1 when the extra is missing, and that value is still passed to the
        // presenter unchanged.
        intent.getIntExtra("key_room_id", -1)
    }

    /** 被复制房间的id */
    private val mCopyRoomId by lazy {
        // Sent inside every CopyProductsReq.ProductReq built by the add button, so it must be
        // supplied for product copies to name a source room.
        intent.getIntExtra("key_copy_room_id", -1)
    }

    private val mItems by lazy {
        arrayListOf<ProductBean>()
    }

    private val mAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    //所有选中项(用于选中弹框内的逻辑)
    var selectItems = arrayListOf<Any>()

    override fun initView() {
        // Runs before any data is loaded, so the top bar starts at a count of zero.
        updateSelectedCount()
        initAdapter()
    }

    private val mBinder by lazy {
        // The first callback handles a tap: panoramas open a preview with a check box, and every
        // other type opens the album picker. The second callback runs on a check change and only
        // recounts.
        AddRoomProductBinder({ item: ProductBean ->
            if (item.type == EnumProductType.TYPE_PANO.type) {
                startActivityForResult<PanoPreviewActivity>(
                    REQUEST_PANO_PREVIEW,
                    "key_pano_data" to item.pano,
                    "key_is_show_check_box" to true,
                    "key_is_checked" to item.isChecked,
                    "key_product_id" to item.id
                )
            } else {
                // Stored so the album result in onActivityResult knows which product's assets to
                // update, because the returned intent holds only assets.
                selectItem = item
                startActivityForResult<AddRoomAlbumsActivity>(
                    REQUEST_ALBUM_CODE, "key_product_data" to item
                )
            }
        }, { _, _ ->
            updateSelectedCount()
        })
    }

    /**
     * 设置适配器
     * */
    private fun initAdapter() {
        mAdapter.register(ProductBean::class.java, mBinder)
        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                0, dip(15), dip(20), dip(20), dip(74)
            )
        )
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        top_bar_layout?.setBackClickListener {
            finish()
        }
        top_bar_layout?.setRightTextClickListener {
            mSelectedDialog.show(supportFragmentManager, "tag_add_product_from_room_selected_dialog")
        }
        // Collects the checked album images and the checked non-album products, and returns them
        // only if at least one exists.
        add_btn?.onClick {
            val products = arrayListOf<ProductBean>()
            val assets = arrayListOf<AssetBean>()
            mItems.forEach {
                if (it.type == EnumProductType.TYPE_ALBUM.type) {
                    it.assets.forEach { asset ->
                        if (asset.isChecked) {
                            assets.add(asset)
                        }
                    }
                } else {
                    if (it.isChecked) {
                        products.add(it)
                    }
                }
            }
            if (products.isEmpty() && assets.isEmpty()) {
                // With nothing selected, the user is told so and the activity stays open.
                showOneActionDialog(getString(R.string.add_room_product_dialog_selected_empty_message))
            } else {
                val intent = Intent()
                if (assets.isNotEmpty()) {
                    val assetReqs = arrayListOf<CopyAssetsReq.AssetReq>()
                    assets.forEach { asset ->
                        assetReqs.add(
                            CopyAssetsReq.AssetReq(
                                asset.name,
                                asset.productId,
                                0,
                                asset.url,
                                asset.width,
                                asset.height
                            )
                        )
                    }
                    intent.putExtra("key_copy_room_asset_req", CopyAssetsReq(assetReqs))
                }
                if (products.isNotEmpty()) {
                    val productReqs = arrayListOf<CopyProductsReq.ProductReq>()
                    val panoPids = arrayListOf<Any>()
                    // productReqs and panoPids are filled in the same loop, so the two lists stay
                    // in the same order and have the same length.
                    products.forEach { product ->
                        productReqs.add(CopyProductsReq.ProductReq(mCopyRoomId, product.id))
                        panoPids.add(product.dataHash)
                    }
                    //传递的是全景的dataHash
                    intent.putExtra("key_copy_room_product_req", CopyProductsReq(productReqs))
                    intent.putExtra("add_pano_pids", panoPids)
                }
                // The result holds one extra, the other, or both, depending on which kinds were
                // selected, so the receiver must check for each key.
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun loadData() {
        mPresenter.getProducts(mRoomId)
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {
        // ProductBean must be Comparable for this in-place sort, which sets the display order
        // before the list is copied into mItems.
        result.sort()
        mItems.clear()
        mItems.addAll(result)
        mAdapter.notifyDataSetChanged()
        if (mItems.isEmpty()) {
            // An empty result shows the no-data state instead of hiding the loading view.
            empty_view?.showNoData()
        } else {
            hideLoading()
        }
    }

    /**
     * 相册或者全景中有未选中项时，更新为未选中的状态及右上角的选中数量
     *
     * @param item 未选中项
     * */
    fun updateUnselectedState(item: Any) {
        // An image is matched by id across every album product; a match is unchecked, the album's
        // selectCount drops by one, and that row is refreshed.
        if (item is AssetBean) {
            mItems.forEachIndexed { index, product ->
                if (product.type == EnumProductType.TYPE_ALBUM.type) {
                    val any = product.assets.find { it.id == item.id }
                    if (any != null) {
                        any.isChecked = false
                        product.selectCount--
                        mAdapter.notifyItemChanged(index)
                        updateSelectedCount()
                    }
                }
            }
        } else if (item is ProductBean) {
            // A product is matched by id and only its own check state is cleared.
            mItems.forEachIndexed { index, product ->
                if (product.id == item.id) {
                    product.isChecked = false
                    mAdapter.notifyItemChanged(index)
                    updateSelectedCount()
                }
            }
        }
    }

    /**
     * 更新全部选中项和顶部选中数量
     * */
    fun updateSelectedCount() {
        // The selection is rebuilt from scratch on each call, so the count always reflects the
        // current check flags in mItems.
        selectItems.clear()
        mItems.forEach {
            if (it.type == EnumProductType.TYPE_PANO.type) {
                if (it.isChecked) {
                    selectItems.add(it)
                } else {
                    selectItems.remove(it)
                }
            } else {
                // Every non-panorama product adds its checked assets, so album images are counted
                // one by one rather than as whole albums.
                it.assets.forEach { asset ->
                    if (asset.isChecked) {
                        selectItems.add(asset)
                    } else {
                        selectItems.remove(asset)
                    }
                }
            }
        }
        top_bar_layout?.setRightText(getString(R.string.selected_count, selectItems.size))
    }

    /**
     * 跳转全景预览或相册返回回调
     *
     * */
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_PANO_PREVIEW -> {
                    if (data != null) {
                        // The defaults false and -1 apply when the preview returns no flag or id;
                        // with -1 no row is updated unless a product really has that id.
                        val isChecked = data.getBooleanExtra("key_is_checked", false)
                        val id = data.getIntExtra("key_product_id", -1)
                        mItems.forEachIndexed { index, product ->
                            if (product.id == id) {
                                product.isChecked = isChecked
                                mAdapter.notifyItemChanged(index)
                                updateSelectedCount()
                            }
                        }
                    }
                }
                REQUEST_ALBUM_CODE -> {
                    if (data != null) {
                        // The picker returns the assets it shows as selected. For example, if the
                        // album holds A, B and C and the list returned is [B checked], then
                        // selectCount becomes 1, A and C become unchecked, and B takes its
                        // returned state.
                        val assets = data.getSerializableExtra("selectAsset") as ArrayList<AssetBean>
                        selectItem?.selectCount = assets.size
                        selectItem?.assets?.forEach {
                            it.isChecked = false
                            // Every asset is first cleared and taken out of selectItems, then
                            // added back only if the returned list contains it, so no asset is
                            // counted twice.
                            selectItems.remove(it)//数据先更新
                            assets.forEach { item ->
                                if (it.id == item.id) {
                                    it.isChecked = item.isChecked
                                    selectItems.add(it)
                                }
                            }
                        }
                        // The count is set directly from the patched list here instead of calling
                        // updateSelectedCount.
                        top_bar_layout?.setRightText(getString(R.string.selected_count, selectItems.size))
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * 选中弹框
     * */
    private val mSelectedDialog by lazy {
        // Created on first use with the shared selectItems list, and reused each time the top-bar
        // count is tapped.
        AddProductSelectedDialogFragment(selectItems)
    }

    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    override fun loginFailure() {
        // Reports the login failure on the default EventBus and does not handle it in this screen.
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun showLoading() {
        // Full-page loading uses empty_view, while the tip methods above use the separate
        // mLoadingView dialog.
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // The retry action calls loadData again, which asks the presenter for the same room's
        // products.
        empty_view?.showError { loadData() }
    }

    override fun noNetHandling() {
        // Same retry path as errorHandling, but shown with the network-error state.
        empty_view?.showNetWorkError { loadData() }
    }

    private val mLoadingView by lazy { createLoadingTip() }
}
