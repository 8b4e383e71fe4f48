/*
 * Lets the user pick assets of one product from a three-column grid and hands the picked ones back
 * to the caller. The product comes from the launching intent. loadData copies its assets, sorted
 * by sort, into mItems and collects the already checked ones into mSelectItem. Checkbox toggles
 * keep mSelectItem in step. Tapping an item opens a preview whose result replaces both lists, and
 * the add button returns mSelectItem as the activity result.
 */
package com.talbemex.android.ui.activity.album

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.album.AddRoomAlbumsPresenter
import com.talbemex.android.presenter.album.view.IAddRoomAlbumsView
import com.talbemex.android.ui.activity.album.view.GridSpacingItemDecoration
import com.talbemex.android.ui.multitype.album.AddRoomAlbumsBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_add_room_albums.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

/**
 * 添加相册内容
 */
class AddRoomAlbumsActivity : BaseMvpActivity<AddRoomAlbumsPresenter>(), IAddRoomAlbumsView {

    /**
     * Read once on first use; a launch without a ProductBean under this key makes the cast throw.
     */
    private val mProductBean: ProductBean by lazy {
        intent.getSerializableExtra("key_product_data") as ProductBean
    }

    /**
     * Backing list of mAdapter, so changes must be made in place and followed by
     * notifyDataSetChanged.
     */
    private val mItems: ArrayList<AssetBean> by lazy { arrayListOf<AssetBean>() }
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    //当前选择了哪些内容
    private val mSelectItem: ArrayList<AssetBean> by lazy { arrayListOf<AssetBean>() }

    override fun getPageName() = getString(R.string.add_room_albums_name)

    override fun initPresenter() {
        mPresenter = AddRoomAlbumsPresenter().apply {
            mView = this@AddRoomAlbumsActivity
        }
    }

    override fun initView() {

        initAdapter()

        top_bar_layout?.setTitleText(mProductBean.name)
    }

    private fun initAdapter() {
        mAdapter.apply {
            // The first callback opens the preview with the whole list and the tapped position
            // under request code 10. The second callback adds the item to mSelectItem or removes
            // it, following its isChecked flag.
            register(
                AssetBean::class.java,
                AddRoomAlbumsBinder({ _, position ->
                    startActivityForResult<AlbumPreviewActivity>(
                        //请求码
                        10,
                        "key_album_assets" to mItems,
                        "key_album_preview_img_position" to position
                    )
                }, { item, _ ->
                    if (item.isChecked) {
                        mSelectItem.add(item)
                    } else {
                        if (!item.isChecked) {
                            mSelectItem.remove(item)
                        }
                    }
                })
            )
        }

        recycler_view?.layoutManager = GridLayoutManager(this, 3)
        // Three columns match the GridLayoutManager span, and the gap is 15dp converted to pixels.
        recycler_view?.addItemDecoration(GridSpacingItemDecoration(3, dip(15), true))
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {

        top_bar_layout?.setBackClickListener {
            finish()
        }

        btn_addPhoto.onClick {
            // An empty selection is refused: the user is asked to check items first, and the
            // screen stays open.
            if (mSelectItem.isEmpty()) {
                showOneActionDialog("请先勾选要添加的内容")
                return@onClick
            }
            // The caller reads the picked assets under selectAsset, and the list travels in the
            // intent as a Serializable ArrayList.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("selectAsset", mSelectItem)
            })
            finish()
        }
    }

    override fun loadData() {
        //获取数据
        mItems.addAll(mProductBean.assets.sortedBy {
            it.sort
        })

        // Walks the unsorted product list, so mSelectItem keeps the product's order rather than
        // the grid order.
        for (assetBean: AssetBean in mProductBean.assets) {
            if (assetBean.isChecked) {
                mSelectItem.add(assetBean)
            }
        }

        //刷新adapter
        mAdapter.notifyDataSetChanged()
    }

    override fun getAssetsSuccess(assets: ArrayList<AssetBean>) {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
    }

    override fun noNetHandling() {
    }

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data from request 10 is taken whatever the result code, and it replaces both lists with
        // the preview's copies.
        if (data != null && requestCode == 10) {
            val selects = data.getSerializableExtra("selects") as ArrayList<AssetBean>
            mItems.clear()
            mSelectItem.clear()
            mItems.addAll(selects.sortedBy {
                it.sort
            })
            // Selection is rebuilt from the returned isChecked flags, so checks made in the
            // preview carry over.
            for (assetBean: AssetBean in selects) {
                if (assetBean.isChecked) {
                    mSelectItem.add(assetBean)
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun getUi() = R.layout.activity_add_room_albums
}
