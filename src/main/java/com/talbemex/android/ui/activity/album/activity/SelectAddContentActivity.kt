/*
 * Lets the user pick photo assets from the albums of a room and either copy them into the current
 * album (type 0) or move them into another album (type 1). Albums load through the presenter and
 * are shown by SelectAddContentAdapter. The chosen assets are kept in selectDatas, while each
 * ProductBean carries its own isChecked and selectCount, and the handlers here keep the two in
 * step. Before copying, the add button may first create a room and then an album, with each
 * presenter success callback starting the next request. After a copy or move succeeds, the two
 * activities directly below this one in the activity stack are made to reload.
 */
package com.talbemex.android.ui.activity.album.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.album.SelectAddContentPresenter
import com.talbemex.android.presenter.album.view.ISelectAddContentView
import com.talbemex.android.ui.activity.album.adapter.SelectAddContentAdapter
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.activity.album.bean.MoveAssetsReq
import com.talbemex.android.ui.activity.album.utils.DateUtils
import com.talbemex.android.ui.activity.album.view.CheckSelectedContentDialog
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_select_add_content.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult
import java.io.Serializable

/**
 * Acts as the view for SelectAddContentPresenter; every request result comes back through the
 * ISelectAddContentView overrides below.
 */
class SelectAddContentActivity : BaseMvpActivity<SelectAddContentPresenter>(), ISelectAddContentView {

    /**
     * Album products shown in the list, in the same order as the adapter rows; only
     * getProductsSuccess refills it, clearing it first.
     */
    var datas = arrayListOf<ProductBean>()
    /**
     * Assets chosen so far, across all albums; in move mode it starts as the list passed in under
     * selectAssets.
     */
    var selectDatas = arrayListOf<AssetBean>()

    private lateinit var mRoom: RoomBean
    private var mProductBean: ProductBean? = null

    /**
     * Room created from this screen, if any; refresOtherActivity hands it to the product content
     * activity.
     */
    var firstRoom: RoomBean? = null
    // 0: add to current album, 1: move to another album
    private var type = 0
    /**
     * Row whose album list was opened last; onActivityResult uses it to find the product that the
     * returned selection belongs to.
     */
    var itemIndex: Int? = null

    var selectAddContentAdapter: SelectAddContentAdapter? = null
    private var isRefresh = false
    /**
     * Target album id in move mode; while it is null, the move button offers to create a new album
     * instead.
     */
    var selectProductId: Int? = null
    /**
     * Set to 1 once a new album was created for a move, so that moveAssetsSuccess reloads the list
     * to include it.
     */
    var isCreatProductSuccess = 0
    /**
     * Row of the move target, used by moveAssetsSuccess to append the moved assets locally.
     */
    var selectIndex: Int? = null

    private val mLoadingView by lazy {
        createLoadingTip()
    }

    override fun getUi() = R.layout.activity_select_add_content

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun initPresenter() {
        mPresenter = SelectAddContentPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        super.initView()

        // Labels depend on type, which is 0 until initData reads it from the intent.
        if (type == 0) {
            ib_right.text = "已选:0"
            tv_navTitle.text = "选择要添加的内容"
            btn_addPhoto.text = "添加到当前图册"

        } else {
            ib_right.text = "待移动:${selectDatas.size}"
            tv_navTitle.text = "移动到"
            btn_addPhoto.text = "移动到这里"
        }

        ib_right.visibility = View.VISIBLE
        ib_right.setTextColor(resources.getColor(R.color.common_text_color_blue))

        selectAddContentAdapter = SelectAddContentAdapter(this, datas, type)
        lv_selectAddContent.adapter = selectAddContentAdapter
        // The footer adds one row past datas, which is why the item click handler ignores
        // positions at or beyond datas.size.
        lv_selectAddContent.addFooterView(layoutInflater.inflate(R.layout.view_foot, null))
    }

    override fun initData() {
        // The caller must supply the room; the cast to a non-null RoomBean throws if key_room_info
        // is absent.
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            selectDatas = intent.getSerializableExtra("selectAssets") as ArrayList<AssetBean>
        }
    }

    override fun loadData() {
        // Also reached by pull-to-refresh, by the error and no-network retry actions, and after
        // moving into a newly created album.
        mPresenter.getProducts(mRoom.id)
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {

        // Keeps only products of type 1, minus the album stored under key_album_id; for example,
        // ids 3 and 5 with a stored id of 5 leave only 3.
        datas.clear()
        result.forEach {
            if (it.type == 1) {
                if (it.id != Hawk.get<Int?>("key_album_id")) {
                    datas.add(it)
                }
            }
        }

        selectAddContentAdapter?.notifyDataSetChanged()

        // 检查无图册的显示
        checkEmpty()
    }

    /**
     * Keeps the top-right counter in sync with selectDatas; call it after every change to the
     * selection.
     */
    fun setIbRightText() {
        if (type == 0) {
            ib_right.text = "已选:${selectDatas.size}"
        } else {
            ib_right.text = "待移动:${selectDatas.size}"
        }
    }

    override fun initListener() {
        super.initListener()
        refresh_layout.setOnRefreshListener {
            isRefresh = true
            loadData()
        }

        // header back
        ib_back.onClick {
            // 点击返回就返回原来的结果
            val data = Intent()
            // Leaving by the back button hands the current selection to the caller under
            // "selects".
            data.putExtra("selects", selectDatas as Serializable)
            setResult(RESULT_OK, data)
            finish()
        }

        // 查看已选内容
        ib_right.onClick {
            // With nothing selected, the review dialog is not opened.
            if (selectDatas.isNullOrEmpty()) {
                return@onClick
            }

            val checkSelectedContentDialog = CheckSelectedContentDialog(this, selectDatas)
            checkSelectedContentDialog.show()
            checkSelectedContentDialog.clickListener = object : CheckSelectedContentDialog.ItemClickListener {
                override fun onitemClick(position: Int) {

                }

                override fun onItemDeleteClick(assetBean: AssetBean) {
                    // Removing one asset clears its check inside its own product, lowers that
                    // product's selectCount and clears the product-wide check, since the product
                    // is no longer fully selected.
                    selectDatas.remove(assetBean)
                    setIbRightText()
                    var i = 0
                    datas.forEach { productBean ->
                        if (productBean.id == assetBean.productId) {
                            productBean.assets.forEach {
                                if (assetBean == it) {
                                    it.isChecked = false
                                    productBean.selectCount -= 1
                                    productBean.isChecked = false

                                    // refreshItem redraws the whole list, whatever index it is
                                    // given.
                                    refreshItem(i)
                                }
                            }
                        }
                        i ++
                    }
                }

                override fun onClearAll() {
                    selectDatas.clear()
                    setIbRightText()

                    // Clearing all also resets every product's count and check flags, so the
                    // adapter shows no selection.
                    datas.forEach { productBean ->
                        productBean.assets.forEach {
                            it.isChecked = false
                        }

                        productBean.selectCount = 0
                        productBean.isChecked = false
                    }

                    selectAddContentAdapter?.notifyDataSetChanged()
                }
            }
        }

        btn_addPhoto.onClick {
            if (type == 0) {
                // 添加照片
                if (selectDatas.isNullOrEmpty()) {
                    showOneActionDialog("请先勾选要添加的内容")
                    return@onClick
                }

                // Order of steps: create the room if needed, then the album, and only then copy;
                // addProductSuccess continues the chain with copyAssats.
                if (Constants.IS_CREAT_ROOM) {
                    // 说明还没有新建房间，及其房间内的图册
                    creatRoom()
                } else {
                    if (Constants.IS_CREAT_ALBUM) {
                        // 说明创建了房间但是没有创建图册
                        creatAlbum()
                    } else {

                        // 添加照片到图册
                        val assets = arrayListOf<CopyAssetsReq.AssetReq>()
                        selectDatas.forEach {
                            // Every copy request targets the album id stored under key_album_id.
                            val asset = CopyAssetsReq.AssetReq(it.name, Hawk.get("key_album_id"), 0, it.url, it.width, it.height)
                            assets.add(asset)
                        }

                        mPresenter.copyAssats(CopyAssetsReq(assets))
                    }
                }
            } else {
                if (selectDatas.isNullOrEmpty()) {
                    showOneActionDialog("没有要移动的图片了")
                    return@onClick
                }

                // No target album has been ticked yet; confirming the dialog creates a new album,
                // and addProductSuccess then moves the assets into it.
                if (selectProductId == null) {
                    showTwoActionDialog("是否创建新图册并移动到其中？", "如果想移动到现有图册中，请先进行勾选", "取消", "创建并移动", {}) {
                        creatAlbunAndMove()
                    }

                } else {
                    val assets = arrayListOf<MoveAssetsReq.AssetsReq>()
                    selectDatas.forEach {
                        // Each asset keeps its id and name and gets the ticked album as its new
                        // product.
                        val asset = MoveAssetsReq.AssetsReq(it.name, selectProductId!!, it.id)
                        assets.add(asset)
                    }
                    mPresenter.moveAssats(MoveAssetsReq(assets))
                }
            }
        }

        lv_selectAddContent.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Footer taps land here with a position past the data and are ignored.
                if (position >= datas.size) return
                itemIndex = position
                if (type == 0) {
                    // Request code 1; the chosen assets come back through onActivityResult.
                    startActivityForResult<AlbumListActivity>(1, "productBean" to datas[position], "type" to 1)
                }
            }
        }

        selectAddContentAdapter?.mOnRightArrowClick = object : SelectAddContentAdapter.OnRightArrowClick {
            override fun onRightArroeClick(index: Int) {
                itemIndex = index
                if (type == 0) {
                    startActivityForResult<AlbumListActivity>(1, "productBean" to datas[index], "type" to 1)
                }
            }
        }


        selectAddContentAdapter?.mOnSelectAssetsListener = object : SelectAddContentAdapter.OnSelectAssetsListener {
            override fun selectAllAssets(isChecked: Boolean, productBean: ProductBean, index: Int) {
                if (type == 0) {
                    if (isChecked) {
                        // 全选
                        selectDatas.removeAll(productBean.assets)
                        selectDatas.addAll(productBean.assets)

                    } else {
                        // 取消全选
                        selectDatas.removeAll(productBean.assets)
                    }

                } else {
                    // In move mode a tick picks a single target album, so every other product is
                    // unticked.
                    selectProductId = productBean.id
                    selectIndex = index
                    datas.forEach {
                        it.isChecked = false
                        if (it == productBean) it.isChecked = true
                    }
                    selectAddContentAdapter?.notifyDataSetChanged()
                }

                setIbRightText()
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result code of 1 carrying data is handled here.
        if (resultCode == 1 && data != null) {
            val list = data.getSerializableExtra("selectDatas") as ArrayList<AssetBean>

            // Example: the product holds A, B and C and the returned list is A and C;
            // uncheckedAssets ends as B, A and C are added to selectDatas if missing, B is
            // removed, selectCount becomes 2, which is not 3, so the product is not fully checked.
            val productBean = datas[itemIndex!!]
            val uncheckedAssets = arrayListOf<AssetBean>()
            uncheckedAssets.addAll(productBean.assets)

            list.forEach {
                if (!selectDatas.contains(it)) {
                    selectDatas.add(it)
                }

                productBean.assets.forEach { assetBean ->
                    if (assetBean.id == it.id) {
                        uncheckedAssets.remove(assetBean)
                        assetBean.isChecked = true
                    }
                }

            }

            // Drops assets of this product that were deselected in the album list.
            selectDatas.removeAll(uncheckedAssets)

            productBean.selectCount = list.size

            if (productBean.selectCount != productBean.assets.size) {
                productBean.isChecked = false
            } else {
                productBean.isChecked = true
            }

            // 未选中的资产
            productBean.assets.forEach { assetBean ->
                uncheckedAssets.forEach {
                    if (it.id == assetBean.id) {
                        assetBean.isChecked = false
                    }
                }
            }

            refreshItem(itemIndex!!)

            setIbRightText()

        }
    }

    fun refreshItem(index: Int?) {
        selectAddContentAdapter?.notifyDataSetChanged()
    }

    override fun copyAssetsSuccess(assets: ArrayList<AssetBean>) {
        showOneActionDialog("已选照片已全部添加", "", "确定") {
            refresOtherActivity()
        }
        // Lowers each source product's selectCount once for each copied asset from it, matched by
        // productId.
        selectDatas.forEach {selectBean ->
            for (bean in datas) {
                if (selectBean.productId == bean.id) {
                    bean.selectCount -= 1
                    break
                }
            }
        }
        datas.forEach {
            it.isChecked = false
            it.assets.forEach { assetBean ->
                assetBean.isChecked = false
            }
        }
        selectAddContentAdapter?.notifyDataSetChanged()
        // Cleared only after the counts above have been lowered, because that loop reads
        // selectDatas.
        selectDatas.clear()
        setIbRightText()
    }
    override fun moveAssetsSuccess(assets: ArrayList<AssetBean>) {
        showOneActionDialog("照片已移动完成") {
            refresOtherActivity()
        }

        if (selectIndex != null) {
            // Adds the moved assets to the target product in memory, so the row shows them without
            // a reload.
            datas[selectIndex!!].assets.addAll(selectDatas)
        }
        refreshItem(selectIndex)

        selectDatas.clear()
        setIbRightText()

        // A newly created target album is not in datas yet, so the list is fetched again.
        if (isCreatProductSuccess == 1) {
            loadData()
        }

    }

    fun refresOtherActivity() {
        val instance = AppManager.getInstance()
        val activityStack = instance.activityStack
        // Expects the activity one below this in the stack to be AlbumListActivity and the one
        // below that to be ProductContentActivity; both are given the new album or room if one was
        // made, then reloaded.
        val albumListActivity: AlbumListActivity = activityStack[activityStack.size - 2] as AlbumListActivity
        mProductBean?.let { albumListActivity.productBean = it }
        albumListActivity.loadData()
        albumListActivity.selectDatas.clear()

        val productContentActivity: ProductContentActivity = activityStack[activityStack.size - 3] as ProductContentActivity
        if (firstRoom != null) {
            productContentActivity.mRoom = firstRoom!!
        }
        productContentActivity.loadData()
    }

    fun creatAlbunAndMove() {
        // The new album is named from a string resource plus the current date from DateUtils.
        val albumName = getString(R.string.product_content_picture_album) + DateUtils.getNowDate()
        val type = EnumProductType.TYPE_ALBUM.type
        val desc = ""
        mPresenter.addProduct(albumName, type, mRoom.id, desc)
    }

    override fun addProductSuccess(productBean: ProductBean, isShowTip: Boolean) {
        this.mProductBean = productBean
        // Stores the new album id, so later copy requests and the filter in getProductsSuccess use
        // it.
        Hawk.put("key_album_id", productBean.id)

        // When the flag is set, this album was created as part of an add, so the selection is
        // copied into it and the flag is reset; otherwise the album was created as a move target,
        // and the assets are moved there.
        if (Constants.IS_CREAT_ALBUM) {
            // 说明创建有房间和图册
            copyAssats()
            Constants.IS_CREAT_ALBUM = false
        } else {
            isCreatProductSuccess = 1
            selectProductId = productBean.id
            val assets = arrayListOf<MoveAssetsReq.AssetsReq>()
            selectDatas.forEach {
                val asset = MoveAssetsReq.AssetsReq(it.name, selectProductId!!, it.id)
                assets.add(asset)
            }
            mPresenter.moveAssats(MoveAssetsReq(assets))
        }
    }

    //-------------------------- 状态显示 --------------------------
    private fun checkEmpty() {
        // Shows the empty message when the room has no other album.
        if (datas.isNullOrEmpty()) {
            empty_view?.showNoData("该房间中没有图册")
        } else {
            empty_view?.hide()
        }
    }

    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    override fun showLoading() {
        // During pull-to-refresh the refresh layout shows its own indicator, so the full-page
        // loading view is skipped.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    override fun hideLoading() {
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        // Resets the flag so the next load that is not a refresh shows the loading view again.
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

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

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun createRoomSuccess(room: RoomBean, isCopy: Boolean) {
        firstRoom = room
        // The room now exists, so a later add goes straight to album creation or copying.
        Constants.IS_CREAT_ROOM = false
        Hawk.put("key_room_id", room.id)

        creatAlbum()
    }

    fun creatAlbum() {
        // Uses the saved album name if there is one, else a resource name plus the current date.
        var albumName = Hawk.get<String?>("key_album_name")
        if (albumName.isNullOrEmpty()) {
            albumName = getString(R.string.product_content_picture_album) + DateUtils.getNowDate()
        }
        val type = EnumProductType.TYPE_ALBUM.type
        // Reads back the room id stored by createRoomSuccess.
        val roomId = Hawk.get<Int>("key_room_id")
        val desc = ""
        mPresenter.addProduct(albumName, type, roomId, desc)
    }

    fun creatRoom() {
        // 获取房间名字
        var roomName = Hawk.get<String?>("key_room_name")
        val nicknameStr = Hawk.get<String?>("key_room_nickname")
        // Without a saved room name, a default is built from the current time, formatted by a
        // string resource pattern.
        if (roomName.isNullOrEmpty()) {
            val time = System.currentTimeMillis()
            val defaultRoomName: String = time.getDateTimeFromMilliSecond(
                getString(R.string.room_information_default_room_name_time_format)
            )
            roomName = getString(R.string.room_information_default_room_name, defaultRoomName)
        }

        // 获取用户名字
        val nickname = if (nicknameStr.isNullOrEmpty()) UserUtil.getNickname() else nicknameStr

        mPresenter.createRoom(name = roomName, presenter = nickname)
    }

    /**
     * Builds the same copy request as the add button, for the case where the album has just been
     * created.
     */
    fun copyAssats() {
        val assets = arrayListOf<CopyAssetsReq.AssetReq>()
        selectDatas.forEach {
            val asset = CopyAssetsReq.AssetReq(it.name, Hawk.get("key_album_id"), 0, it.url, it.width, it.height)
            assets.add(asset)
        }

        mPresenter.copyAssats(CopyAssetsReq(assets))
    }
}
