/*
 * Shows a product's assets in a three-column draggable grid and works in two modes chosen by the
 * "type" extra. As an album (0), the user can rename it, add content, and in edit mode move or
 * delete the checked assets. As a picker (1), the user checks assets and they are returned to the
 * caller. AlbumListPersenter does the server calls and answers through the IAlbumListView
 * callbacks, which refill datas and refresh the adapter; selection lives both in each AssetBean's
 * isChecked flag and in selectDatas, and every path that changes one updates the other.
 */
package com.talbemex.android.ui.activity.album.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.ui.activity.album.adapter.AlbumListAdapter
import com.talbemex.android.ui.activity.album.presenter.AlbumListPersenter
import com.talbemex.android.ui.activity.album.utils.DateUtils
import com.talbemex.android.ui.activity.album.utils.ItemDragHelperCallback
import com.talbemex.android.ui.activity.album.view.GridSpacingItemDecoration
import com.talbemex.android.ui.activity.album.view.IAlbumListView
import com.talbemex.android.ui.activity.album.view.SelectRoomDialog
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_album_list.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 图册/请选择列表
 */
class AlbumListActivity : BaseMvpActivity<AlbumListPersenter>(), IAlbumListView {

    private val mLoadingTip: QMUITipDialog by lazy { createLoadingTip() }
    private val mLoadingView: QMUITipDialog by lazy { createLoadingTip() }
    /**
     * Built once in initView over datas; code here changes datas in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    var albumListAdapter: AlbumListAdapter? = null
    var datas: ArrayList<AssetBean> = arrayListOf()
    /**
     * Currently checked assets, each also carrying isChecked true in datas; album mode shows its
     * size in the title as 已选N and picker mode returns it to the caller.
     */
    var selectDatas: ArrayList<AssetBean> = arrayListOf()
    /**
     * Name last accepted as saved, compared with the trimmed text field to detect a pending rename
     * on keyboard close and on back press.
     */
    var albumName: String = ""
    var isAllSelect: Boolean = false
    /**
     * Album-mode edit state, mirrored into the adapter; in picker mode the adapter is put into
     * edit state once in initView instead.
     */
    var isEdit: Boolean = false
    private var isRefresh: Boolean = false
    var productBean: ProductBean? = null
    var type = 0//页面类型 0：图册 1：请选择列表

    override fun getPageName(): String = javaClass.simpleName

    override fun initPresenter() {
        mPresenter = AlbumListPersenter()
        mPresenter.mView = this
    }

    override fun getUi() = R.layout.activity_album_list

    override fun initView() {
        super.initView()

        // productBean is needed in picker mode and whenever IS_CREAT_ALBUM is false; the !! uses
        // below throw if the extra was absent.
        if (intent.getSerializableExtra("productBean") != null) {
            productBean = (intent.getSerializableExtra("productBean") as ProductBean)
        }
        type = intent.getIntExtra("type", 0)

        if (type == 0) {
            tb_view?.setTitleText("图册")
            tb_view?.setRightText("编辑")
            tb_view?.isBackImg(false)
            // An existing album shows its name and stores its id under key_album_id; a new album
            // proposes the album string resource followed by the current date.
            if (!Constants.IS_CREAT_ALBUM) {
                et_album_name.setText(productBean!!.name)
                Hawk.put("key_album_id", productBean?.id)
            } else {
                et_album_name.setText(getString(R.string.product_content_picture_album) + DateUtils.getNowDate())
            }
        } else {
            tb_view.setTitleText(productBean!!.name)
            tb_view.setRightText("全选")
            tb_view?.isBackImg(true)
            btn_addPhoto.text = "添加到已选"
            et_album_name.visibility = View.GONE
        }

        // Baseline for rename detection, taken before any user edit so the first comparison sees
        // no change.
        albumName = et_album_name.text.trim().toString()

        //TODO 这里设置右上角按钮一定不能少
        tb_view?.showRightText(true)

        val layoutManager = GridLayoutManager(this, 3).apply {
            initialPrefetchItemCount = 3
        }
        rc_album_list.layoutManager = layoutManager
        rc_album_list.addItemDecoration(GridSpacingItemDecoration(3, 20, false))

        //拖拽排序
        var callback = ItemDragHelperCallback()
        // The same helper is attached to the grid and handed to the adapter;
        // ItemDragHelperCallback decides which drag gestures it accepts.
        var helper = ItemTouchHelper(callback)
        helper!!.attachToRecyclerView(rc_album_list)

        // Only the first call creates and installs the adapter; any later call just refreshes it.
        if (albumListAdapter == null) {
            albumListAdapter = AlbumListAdapter(this, datas, helper)
            rc_album_list.adapter = albumListAdapter
        } else {
            albumListAdapter!!.notifyDataSetChanged()
        }

        if (type == 1) {
            albumListAdapter?.isEdit = true
            albumListAdapter!!.notifyDataSetChanged()
        }

        // Runs after the adapter exists, because the listener is set on albumListAdapter through a
        // safe call and would be skipped otherwise.
        initSelectAssetListener()
    }

    override fun loadData() {
        super.loadData()
        // An existing album loads its assets; a new album starts empty, except that picker mode
        // still loads the product's assets below.
        if (!Constants.IS_CREAT_ALBUM) {
            mPresenter.getAssetList(productBean!!.id)
        } else {
            empty_view?.showNoData("暂无内容")
        }
        if (Constants.IS_CREAT_ALBUM && type == 1) {
            mPresenter.getAssetList(productBean!!.id)
        }
    }

    override fun getAssetListSuccess(assets: ArrayList<AssetBean>) {
        datas.clear()
        datas.addAll(assets)
        // Sorted ascending by the sort field; lists of zero or one item are left as they are.
        datas.apply {
            if (size > 1) {
                sortBy { it.sort }
            }
        }
        if (type == 1) {
            // Picker mode restores earlier choices: each item takes isChecked from the product
            // asset with the same id, and checked items are added to selectDatas. With 4 loaded
            // items all checked, isAllSelect becomes true and the button reads 取消全选.
            datas.forEach { datasSelectBean ->
                productBean!!.assets.forEach { selectAssetBean ->
                    if (datasSelectBean.id == selectAssetBean.id) {
                        datasSelectBean.isChecked = selectAssetBean.isChecked
                    }
                }
                if (datasSelectBean.isChecked) {
                    selectDatas.add(datasSelectBean)
                }
            }
            isAllSelect = (datas.size == selectDatas.size)
            tb_view?.setRightText(if (isAllSelect) "取消全选" else "全选")
        }
        if (type == 0) {
            et_album_name.setText(productBean?.name!!)
        }
        // Resets the rename baseline to the loaded name so an unchanged field is not taken for a
        // rename.
        albumName = productBean?.name.toString()
        albumListAdapter?.notifyDataSetChanged()
        checkEmpty()
    }

    override fun deleteAssetsSuccess(assets: Any) {
        // Removes the deleted assets locally instead of reloading, then empties the selection and
        // resets the title away from the count.
        datas.removeAll(selectDatas)
        albumListAdapter?.notifyDataSetChanged()
        selectDatas.clear()
        tb_view?.setTitleText("图册")
        refreshProductContentActivityData()
    }

    /**
     * After a successful rename the page below reloads and the new text becomes the baseline; a
     * failed rename leaves the old baseline, so it is sent again on the next keyboard close.
     */
    override fun editProductSuucee(product: Any) {
        refreshProductContentActivityData()
        albumName = et_album_name.text.trim().toString()
    }

    fun refreshProductContentActivityData() {
        // Takes the activity just below this one on AppManager's stack; the stack needs at least
        // two entries and that entry must be a ProductContentActivity, or the index or the cast
        // throws.
        val productContentActivity = AppManager.getInstance().activityStack[AppManager.getInstance().activityStack.size - 2] as ProductContentActivity
        productContentActivity.loadData()
    }

    override fun initListener() {

        QMUIKeyboardHelper.setVisibilityEventListener(this, object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean, heightDiff: Int): Boolean {
                // On keyboard close, a changed non-blank name of an existing album is sent to the
                // server; a new album keeps its name only locally through key_album_name.
                if (!isOpen) {
                    if (albumName != et_album_name.text.trim().toString()) {
                        var value = Hawk.get<Int>("key_room_id")
                        if (!Constants.IS_CREAT_ALBUM && (!et_album_name.text.isBlank())) {
                            mPresenter.editProduct(productBean!!.id, et_album_name.text.trim().toString())
                        }
                    }
                }
                return false
            }
        })

        tb_view?.setBackClickListener {
            // In album mode a pending rename makes the first back press only accept the current
            // text as the name; a second press with no further change finishes.
            if (type == 0) {
                if (albumName != et_album_name.text.trim().toString()) {
                    albumName = et_album_name.text.trim().toString()
                } else {
                    finish()
                }
            } else {
                if (selectDatas.size == 0) {
                    val intent = Intent()
                    intent.putExtra("selectDatas", selectDatas)
                    setResult(1, intent)
                }
                finish()
            }
        }

        rc_album_list.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                // A touch on the grid outside edit mode collapses the add panel back to the add
                // button; the keyboard is hidden on every event, and returning false leaves the
                // event to the list for scrolling and dragging.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (!isEdit) {
                        ll_add.visibility = View.GONE
                        btn_addPhoto.visibility = View.VISIBLE
                        changeRecycleHeight()
                    }
                }
                hideKeyboard()
                return false
            }
        })


        tb_view?.setRightTextClickListener {

            // Album mode toggles edit mode, switching the bottom area between the add button and
            // the move/delete bar and the title between 图册 and the selected count.
            if (type == 0) {
                isEdit = !isEdit
                tb_view?.setRightText(if (isEdit) "完成编辑" else "编辑")
                albumListAdapter?.isEdit = isEdit
                albumListAdapter?.notifyDataSetChanged()
                if (isEdit) {
                    ll_add.visibility = View.GONE
                    btn_addPhoto.visibility = View.GONE
                    ll_edit.visibility = View.VISIBLE
                    tb_view?.setTitleText("已选" + selectDatas.size)
                } else {
                    ll_add.visibility = View.GONE
                    btn_addPhoto.visibility = View.VISIBLE
                    ll_edit.visibility = View.GONE
                    tb_view?.setTitleText("图册")
                }
                changeRecycleHeight()
            } else {
                // Picker select-all: every item's isChecked follows the new state and selectDatas
                // is rebuilt, holding all items when selecting and none when clearing.
                isAllSelect = !isAllSelect
                tb_view?.setRightText(if (isAllSelect) "取消全选" else "全选")
                selectDatas.clear()
                datas.forEach {
                    it.isChecked = isAllSelect
                    if (isAllSelect) {
                        selectDatas.add(it)
                    }
                }
                if (!isAllSelect) {
                    selectDatas.clear()
                }
                albumListAdapter?.notifyDataSetChanged()
            }

        }


        btn_addPhoto.onClick {
            // Album mode opens the add panel; picker mode returns selectDatas under result code 1
            // and will not finish with an empty selection.
            if (type == 0) {
                ll_add.visibility = View.VISIBLE
                btn_addPhoto.visibility = View.GONE
                changeRecycleHeight()
            } else {
                if (selectDatas.isEmpty()) {
                    showOneActionDialog("请先勾选要添加的内容")
                } else {
                    val intent = Intent()
                    intent.putExtra("selectDatas", selectDatas)
                    setResult(1, intent)
                    finish()
                }
            }

        }
        btn_fromPhoto.onClick {
            startActivity<GalleryActivity>()
            ll_add.visibility = View.GONE
            btn_addPhoto.visibility = View.VISIBLE
        }

        btn_fromRoom.onClick {
            ll_add.visibility = View.GONE
            btn_addPhoto.visibility = View.VISIBLE
            changeRecycleHeight()
            // The room dialog gets an empty list; choosing a room opens SelectAddContentActivity
            // with type 0 without waiting for a result.
            val dialog = SelectRoomDialog(this, arrayListOf())
            dialog?.show()
            dialog?.clickListener = object : SelectRoomDialog.ItemClickListener {
                override fun onitemClick(position: Int, roomBean: RoomBean) {
                    startActivity<SelectAddContentActivity>("key_room_info" to roomBean, "type" to 0)
                }
            }

        }

        btn_move.onClick {

            if (selectDatas.isEmpty()) {
                showOneActionDialog("请勾选内容后再进行操作")
            } else {
                val dialog = SelectRoomDialog(this, arrayListOf())
                dialog?.show()
                dialog?.clickListener = object : SelectRoomDialog.ItemClickListener {
                    override fun onitemClick(position: Int, roomBean: RoomBean) {
                        // Passes the current selection with type 1 and waits on request 10, whose
                        // returned list onActivityResult turns into the new selection.
                        startActivityForResult<SelectAddContentActivity>(10, "key_room_info" to roomBean, "type" to 1, "selectAssets" to selectDatas)
                    }
                }
            }

        }

        btn_delete.onClick {

            if (selectDatas.isEmpty()) {
                showOneActionDialog("请勾选内容后再进行操作")
            } else {
                showTwoActionDialog("是否删除所选内容？", "删除后无法找回该内容", positiveText = "删除", onCancelListener = {}) {
                    // Joins the ids with commas and no trailing comma, so ids 4, 7 and 9 give
                    // "4,7,9"; deleteAssetsSuccess then drops those assets from datas.
                    var str = ""
                    selectDatas.forEachIndexed { index, assetBean ->
                        if (index < selectDatas.size - 1) {
                            str += assetBean.id.toString() + ","
                        } else {
                            str += assetBean.id.toString()
                        }
                    }
                    mPresenter.deleteAssets(str)
                }
            }

        }
        // Only a new album keeps its typed name, stored under key_album_name on each change.
        et_album_name.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                if (Constants.IS_CREAT_ALBUM) {
                    Hawk.put("key_album_name", text)
                }
            }
        })
    }

    /**
     * 选择内容列表
     */
    fun initSelectAssetListener() {
        // The adapter calls this after an item's isChecked changes; the list follows that flag so
        // the two stay in step, and album mode updates the count in the title.
        albumListAdapter?.onSelectAssetListener = object : AlbumListAdapter.OnSelectAssetListener {

            override fun onSelectAssetListener(assetBean: AssetBean) {
                if (assetBean.isChecked) {
                    selectDatas.add(assetBean)
                } else {
                    selectDatas.remove(assetBean)
                }
                if (type == 0) tb_view?.setTitleText("已选" + selectDatas.size)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 2 replaces the whole grid with the list returned under selects and rebuilds the
        // selection from each item's isChecked.
        if (requestCode == 2 && data != null) {
            val list = data.getSerializableExtra("selects") as ArrayList<AssetBean>
            selectDatas.clear()
            datas.clear()
            datas.addAll(list)
            list?.forEach {
                if (it.isChecked) {
                    selectDatas.add(it)
                }
            }
            albumListAdapter?.notifyDataSetChanged()
            tb_view?.setTitleText("已选" + selectDatas.size)
        }
        // Request 10 takes the returned list as the new selection and checks an item in datas only
        // if its id is in that list; with datas ids 1, 2 and 3 and returned id 2, only item 2 is
        // checked and the title reads 已选1.
        if (requestCode == 10 && data != null) {
            val list = data.getSerializableExtra("selects") as ArrayList<AssetBean>
            selectDatas.clear()

            if (list.size == 0) {
                datas?.forEach {
                    it.isChecked = false
                }
            }

            selectDatas.addAll(list)
            datas?.forEach {
                it.isChecked = false
                for (item in list) {
                    if (it.id == item.id) {
                        it.isChecked = true
                        break
                    }
                }
            }
            albumListAdapter?.notifyDataSetChanged()

            tb_view?.setTitleText("已选" + selectDatas.size)
        }
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun showLoading() {
        // The full-page loader is skipped while isRefresh is set; hideLoading always clears the
        // flag.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    override fun hideLoading() {
        empty_view?.hide()
        isRefresh = false
    }

    override fun showLoadingTip() {
        mLoadingTip.show()
    }

    override fun hideLoadingTip() {
        mLoadingTip.dismiss()
    }

    /**
     * The error state and the no-network state both retry by running loadData again.
     */
    override fun errorHandling() {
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
     * Login failure is posted as LoginFailureEvent(false) on the default EventBus.
     */
    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent(false))
    }

    /**
     * Run after each load to switch between the no-content state and the grid.
     */
    private fun checkEmpty() {
        if (datas.isEmpty())
            empty_view?.showNoData("暂无内容")
        else
            empty_view?.hide()
    }

    fun changeRecycleHeight() {
    }

    private fun hideKeyboard() {
        et_album_name.hideKeyboard()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode && albumName != et_album_name.text) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    fun texxxt() {
    }
}
