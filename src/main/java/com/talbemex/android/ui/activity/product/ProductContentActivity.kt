/*
 * Shows one room's products in a list and lets the user add, copy, reorder, set the default for,
 * and remove them. Every server call goes through ProductContentPresenter, and its
 * IProductContentView callbacks apply the results to mItems and mAdapter. Each add path first
 * holds back items whose dataHash already matches a listed product. It sends the rest, then offers
 * a dialog to add the held-back ones anyway. While Constants.IS_CREAT_ROOM is true no room exists
 * yet, so each add path calls creatRoom(), which requests a new room and aborts the add;
 * createRoomSuccess later replays the pending action from creatRoomRequestCode, resultData or
 * mClipboardText. The default product is kept at the top of the list, and the list order is sent
 * to the server through sortProducts() after adds and default changes.
 */
package com.talbemex.android.ui.activity.product

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.clearClipboardText
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.createOneActionDialog
import com.talbemex.android.baselib.ext.getClipboardText
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.data.protocol.CreateDemoPanosReq
import com.talbemex.android.data.protocol.UpdateProductsReq
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.ext.checkYunPano
import com.talbemex.android.ext.isHasEmbedImgScale
import com.talbemex.android.presenter.product.ProductContentPresenter
import com.talbemex.android.presenter.product.view.IProductContentView
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.activity.album.utils.DateUtils
import com.talbemex.android.ui.fragment.product.AddProductRoomsDialogFragment
import com.talbemex.android.ui.multitype.product.ProductBinder
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import kotlinx.android.synthetic.main.activity_product_content.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.Collections
import java.util.HashMap

class ProductContentActivity : BaseMvpActivity<ProductContentPresenter>(), IProductContentView {

    /**
     * Shared with the adapter as the ProductBean binder; this activity pushes the default product
     * id into it and toggles its edit mode through clickEdit.
     */
    private val mBinder: ProductBinder by lazy { createProductBinder(this) }

    /**
     * Assigned from the intent in initData only when a room already exists, otherwise first by
     * createRoomSuccess, so reading it while Constants.IS_CREAT_ROOM is true throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRoom: RoomBean
    /**
     * Backing list handed to mAdapter in initAdapter; in this class it is only changed in place,
     * so the adapter keeps seeing the same instance.
     */
    internal lateinit var mItems: ArrayList<ProductBean>
    internal lateinit var mAdapter: MultiTypeAdapter
    internal val mItemTouchHelper: ItemTouchHelper by lazy { createItemTouchHelper(this) }
    /**
     * Selects which action createRoomSuccess replays once a room exists; set to the request code
     * of every OK activity result and to ADD_PANO_CLIPBOARD when clipboard panos are accepted.
     */
    internal var creatRoomRequestCode = 0

    private val mLoadingView by lazy { createLoadingTip() }

    /**
     * Built on the first tap of add_btn and reused for later taps.
     */
    private val mAddBottomSheet by lazy { showAddBottomSheet() }
    private val mEmbedImgDialog by lazy {
        createOneActionDialog(
            getString(R.string.product_content_dialog_embed_img_title),
            getString(R.string.product_content_dialog_embed_img_message)
        )
    }

    /**
     * Passes room id 0 while no room exists yet. Because mAddFromRoomsBottomSheet is lazy, the
     * fragment is built only once, with the id that applies at its first show.
     */
    fun showAddProductRoomsDialogFragment(): AddProductRoomsDialogFragment {
        return if (!Constants.IS_CREAT_ROOM) {
            AddProductRoomsDialogFragment(mRoom.id)
        } else {
            AddProductRoomsDialogFragment(0)
        }
    }

    private val mAddFromRoomsBottomSheet by lazy { showAddProductRoomsDialogFragment() }


    override fun getPageName(): String {
        return getString(R.string.product_content_name)
    }

    override fun initPresenter() {
        mPresenter = ProductContentPresenter()
        mPresenter.mView = this
    }

    override fun getUi(): Int {
        return R.layout.activity_product_content
    }

    /**
     *  是否默认拖动移动
     */
    internal var isFirstMove = true

    /**
     * Read once from the launching intent; when true, onBackPressedSupport returns an empty OK
     * result instead of the room data.
     */
    internal val isLiveOpen by lazy { intent.getBooleanExtra("key_is_from_live_open", false) }

    override fun initData() {
        if (!Constants.IS_CREAT_ROOM) {
            mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
            // Stored so creatAlbum can read the room id from the same key; createRoomSuccess
            // writes it again for a newly created room.
            Hawk.put("key_room_id", mRoom.id)
        } else {
            // In create mode there is nothing to load, so the empty state is shown at once.
            empty_view?.showNoData(getString(R.string.product_empty_text))
        }

            // Offers demo panos only on the first open: a missing key or a stored false both count
            // as first open. The flag is written before the dialog, so declining does not bring
            // the offer back.
            if (!Hawk.contains("key_product_content_first_open")|| !Hawk.get("key_product_content_first_open", false)) {
                Hawk.put("key_product_content_first_open",true)
                showTwoActionDialog(
                    getString(R.string.product_content_dialog_add_pano_from_demo_title),
                    getString(R.string.product_content_dialog_add_pano_from_demo_message),
                    positiveText = getString(R.string.text_add)
                ) {
                    // The result arrives in onActivityResult under ADD_PANO_REQUEST_CODE, the same
                    // code AddPanoActivity uses, and add_is_from_demo_panos there selects
                    // copyDemoPano.
                    startActivityForResult<AddPanoExampleActivity>(ADD_PANO_REQUEST_CODE)
                }
            }


    }

    override fun initView() {
        initAdapter()
        // Enlarges the tappable area of the edit bar's two buttons by 50dp on each side.
        QMUIViewHelper.expendTouchArea(default_layout, dip(50))
        QMUIViewHelper.expendTouchArea(delete_layout, dip(50))
    }


    private fun initAdapter() {
        mItems = arrayListOf()
        mAdapter = MultiTypeAdapter(mItems)
        mAdapter.register(ProductBean::class.java, mBinder)
        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(0, dip(15), dip(20), dip(20), dip(74)))
        recycler_view?.adapter = mAdapter
        // Drag support for rows; its callbacks come from createItemTouchHelper.
        mItemTouchHelper.attachToRecyclerView(recycler_view)
        // Without a room there is no default product to mark in the binder yet.
        if (!Constants.IS_CREAT_ROOM) {
            mRoom.defaultProduct?.run {
                mBinder.setDefaultContentId(this.id)
            }
        }
    }

    override fun initListener() {
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            loadData()
        }
        top_bar_layout?.setBackClickListener { onBackPressedSupport() }
        add_btn?.onClick {
            // Ignores taps while the empty view is still in its loading state.
            if (empty_view.isLoading) return@onClick

            mAddBottomSheet.show()
        }


        top_bar_layout?.setRightTextClickListener {
            // Toggles edit mode by comparing the current right-hand text. Both directions uncheck
            // every item and notify the binder, so a selection never carries over between edit
            // sessions.
            if (top_bar_layout?.getRightText() == getString(R.string.text_edit)) {
                edit_layout?.visibility = View.VISIBLE
                top_bar_layout?.setRightText(getString(R.string.product_content_finish_edit))
            } else {
                edit_layout?.visibility = View.GONE
                top_bar_layout?.setRightText(getString(R.string.text_edit))
            }
            mItems.forEach {
                it.isChecked = false
            }
            mBinder.clickEdit()
        }


        default_layout?.onClick {
            // Counts checked rows and keeps the last checked id, because exactly one must be
            // selected. Example: two checked rows give count 2 and the "select only one" tip, and
            // no request is sent.
            var id = -1
            var count = 0
            mItems.forEachIndexed { _, data ->
                if (data.isChecked) {
                    id = data.id
                    count++
                }
            }
            if (count == 0) {
                showFailedTip(getString(R.string.product_content_tip_please_select_product))
                return@onClick
            } else if (count > 1) {
                showFailedTip(getString(R.string.product_content_tip_select_only_click_product))
                return@onClick
            }
            // The request is sent only when the room already has a default product and the chosen
            // id differs from it; editRoomSuccess then moves the new default to the top.
            mRoom.defaultProduct?.run {
                if (this.id == id) {
                    showFailedTip(getString(R.string.product_content_tip_select_not_default_product))
                    return@onClick
                }
                mPresenter.editRoom(id, mRoom.id)
            }
        }
        delete_layout?.onClick {
            showTwoActionDialog(
                getString(R.string.product_content_remove_product),
                getString(R.string.dialog_delect_msg),
                positiveText = getString(R.string.product_content_confirm_remove)
            ) {
                // Collects the ids of all checked rows. If any of them is the room's default
                // product, the whole removal is refused. return@forEach only skips to the next
                // row, so the flag, not the loop, blocks the request.
                val deleteList = ArrayList<Int>()
                var defaultContent = false
                mItems.forEach {
                    if (it.isChecked) {
                        deleteList.add(it.id)
                        mRoom.defaultProduct?.run {
                            if (it.id == mRoom.defaultProduct?.id) {
                                defaultContent = true
                                return@forEach
                            }

                        }

                    }
                }
                if (defaultContent) {
                    showFailedTip(getString(R.string.product_content_tip_can_not_remove_default_content))
                    return@showTwoActionDialog
                }
                // Ids go out as one comma-joined string, e.g. [4, 9] becomes "4,9". Local rows are
                // removed later in deleteProductsSuccess.
                if (deleteList.isNotEmpty()) mPresenter.deleteProducts(deleteList.joinToString(","))
            }
        }
    }

    /**
     * True during a pull-to-refresh, so showLoading leaves the list visible; hideLoading resets
     * it.
     */
    private var isRefresh = false
    override fun loadData() {
        // In create mode there is nothing on the server to fetch, so only the refresh indicator is
        // stopped.
        if (!Constants.IS_CREAT_ROOM) mPresenter.getProducts(mRoom.id) else {
            refresh_layout?.finishRefresh()
            isRefresh = false
        }
    }

    /**
     * Checks the clipboard each time the window regains focus, for example when returning from
     * another app.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            checkClipboard()
        }
    }

    private var mClipboardText: String? = null
    private fun checkClipboard() {
        mClipboardText = getClipboardText(this)
        mClipboardText?.run {
            // checkYunPano extracts pano ids from the clipboard text. A non-blank result clears
            // the clipboard before asking, so the same text is not offered again on the next focus
            // change.
            val content = checkYunPano()
            if (content.isNotBlank()) {
                clearClipboardText(this@ProductContentActivity)
                // Used only for the count shown in the dialog. Both ASCII and full-width commas
                // separate items here, so "a,b，c" reports 3.
                val tempItem = content.split(",", "\uff0c")
                showTwoActionDialog(
                    getString(R.string.product_content_dialog_check_clipboard_pano),
                    getString(R.string.product_content_dialog_check_clipboard_message, tempItem.size),
                    positiveText = getString(R.string.text_add)
                ) {
                    // Recorded so createRoomSuccess can repeat this add from mClipboardText if
                    // addPano has to create the room first.
                    creatRoomRequestCode = ADD_PANO_CLIPBOARD
                    addPano(content)
                }
            }
        }

    }


    /**
     * Intent of the last OK result, kept so createRoomSuccess can replay it after a room is
     * created.
     */
    private var resultData: Intent? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result changes nothing, including the replay state.
        if (resultCode != Activity.RESULT_OK) return
        creatRoomRequestCode = requestCode
        resultData = data
        when (requestCode) {
            ADD_PANO_REQUEST_CODE -> {
                data?.run {
                    val tempPanos = this.getStringExtra("add_pano_pids")
                    // Demo panos carry a second extra of demo ids that pairs with add_pano_pids by
                    // position; the pids are used only for the duplicate check.
                    val isFromDemoPanos = this.getBooleanExtra("add_is_from_demo_panos", false)
                    if (isFromDemoPanos) {
                        val demoPanoIds = this.getStringExtra("add_demo_panos_ids")
                        tempPanos?.run { copyDemoPano(this, demoPanoIds!!) }

                    } else {
                        tempPanos?.run { addPano(this) }
                    }
                }
            }
            ADD_PANO_FROM_ROOM_COPY -> {
                Log.e("ADD_PANO_FROM_ROOM_COPY", ADD_PANO_FROM_ROOM_COPY.toString())
                data?.run {
                    // The result may carry an asset-copy request, a product-copy request, or both.
                    // The asset request is parked in copyAssetsReqRoom and applied in
                    // addProductSuccess once creatAlbum's new album product is returned.
                    if (this.getSerializableExtra("key_copy_room_asset_req") !=
                        null
                    ) {
                        copyAssetsReqRoom = this.getSerializableExtra("key_copy_room_asset_req") as CopyAssetsReq
                        creatAlbum()
                    }

                    if (this.getSerializableExtra("key_copy_room_product_req") !=
                        null
                    ) {
                        val it2 = this.getSerializableExtra("key_copy_room_product_req") as CopyProductsReq
                        // Here add_pano_pids is a list whose positions match the request's
                        // products, which copyPano relies on to spot duplicates.
                        it2.run { copyPano(this, getStringArrayListExtra("add_pano_pids")!!) }
                    }


                }
            }
            REQUEST_PANO_PREVIEW -> {
                // Copies the checked state chosen on the preview screen back to the matching row;
                // when the extra is missing, -1 is used as the id.
                data?.run {
                    val isChecked = this.getBooleanExtra("key_is_checked", false)
                    val prouductId = this.getIntExtra("key_product_id", -1)
                    for ((index, bean) in mItems.withIndex()) {
                        if (bean.id == prouductId) {
                            bean.isChecked = isChecked
                            mAdapter.notifyItemChanged(index)
                        }
                    }

                }
            }
        }

    }

    /**
     * Asset copy waiting for the album product created by creatAlbum; cleared in
     * copyAssetsSuccess.
     */
    private var copyAssetsReqRoom: CopyAssetsReq? = null
    /**
     * Adds panos from comma-separated ids. Ids equal to an existing row's dataHash are held back,
     * and the rest are added with one request each. Example: ids "a,b" with row b present add a
     * without the success tip, then a dialog offers to add b as well.
     */
    internal fun addPano(ids: String) {
        if (creatRoom()) return
        val items = ids.split(",")
        val addChecks = ArrayList<String>()
        addChecks.addAll(items)
        var isRepeateItem = false
        val repeatHashMap = HashMap<String, String>()
        addChecks.onEach {
            for (bean in mItems) {
                if (it == bean.dataHash) {
                    isRepeateItem = true
                    repeatHashMap[it] = it
                }
            }
        }

        if (isRepeateItem) {
            if (repeatHashMap.isNotEmpty()) {
                repeatHashMap.entries.forEach {
                    addChecks.remove(it.key)
                }
            }
        }
        if (addChecks.isNotEmpty()) {
            addChecks.onEach {
                // The tip flag reduces to !isRepeateItem, because isRepeateItem is only set
                // together with a map entry.
                mPresenter.addProduct("", EnumProductType.TYPE_PANO.type, mRoom.id, it, !isRepeateItem || (isRepeateItem && repeatHashMap.isEmpty()))
            }
        }

        if (isRepeateItem && repeatHashMap.isNotEmpty()) {
            showTwoActionDialog(
                getString(R.string.product_content_dialog_repeat_pano_message),
                positiveText = getString(R.string.product_content_dialog_repeat_pano_add)
            ) {
                // On confirmation each held-back id is added with the presenter's default tip
                // flag.
                repeatHashMap.entries.forEach {
                    mPresenter.addProduct("", EnumProductType.TYPE_PANO.type, mRoom.id, it.key)
                }
            }
        }
    }

    /**
     * Applies the same duplicate filter to copying products from another room. Every request is
     * first retargeted to this room, and items[i] is the dataHash of products[i]. Only existing
     * rows of pano type count as duplicates. Held-back requests are removed by value, and the rest
     * go out in one copyProducts call.
     */
    private fun copyPano(productsReq: CopyProductsReq, items: ArrayList<String>) {
        if (creatRoom()) return
        productsReq.products.onEach { it.roomId = mRoom.id }
        var isRepeateItem = false
        val repeatHashMap = HashMap<String, CopyProductsReq.ProductReq>()
        items.onEachIndexed { index, it ->
            for (bean in mItems) {
                if (it == bean.dataHash) {
                    if (bean.type == EnumProductType.TYPE_PANO.type) {
                        repeatHashMap[it] = productsReq.products[index]
                        isRepeateItem = true
                    }

                }
            }
        }

        if (isRepeateItem) {
            if (repeatHashMap.isNotEmpty()) {
                repeatHashMap.entries.forEach {
                    productsReq.products.remove(it.value)
                }
            }
        }
        if (productsReq.products.isNotEmpty()) {
            mPresenter.copyProducts(productsReq, !isRepeateItem || (isRepeateItem && repeatHashMap.isEmpty()))
        }

        if (isRepeateItem && repeatHashMap.isNotEmpty()) {
            showTwoActionDialog(
                getString(R.string.product_content_dialog_repeat_pano_message),
                positiveText = getString(R.string.product_content_dialog_repeat_pano_add)
            ) {
                // Sends the held-back requests as a separate copy request when the user confirms.
                val tempList = ArrayList<CopyProductsReq.ProductReq>()
                val copyProductsReq = CopyProductsReq(tempList)
                copyProductsReq.products.addAll(repeatHashMap.values.toList())
                mPresenter.copyProducts(copyProductsReq)
            }
        }
    }


    /**
     * repeat add
     */
    private fun copyDemoPano(pids: String, demoids: String) {
        // Demo ids that do not parse as Int are skipped. Pids and demo ids are matched by
        // position: items[i] is checked for duplicates, and intDemoIds[i] is what gets created.
        // Example: pids "p1,p2" and demo ids "7,8" with p2 already listed create demo 7 now and
        // offer 8 in the dialog.
        if (creatRoom()) return
        val intDemoIds = ArrayList<Int>()
        demoids.split(",").forEach {
            if (it.toIntOrNull() != null) intDemoIds.add(it.toInt())
        }
        val items = pids.split(",")
        var isRepeateItem = false
        val repeatHashMap = HashMap<String, Int>()
        items.onEachIndexed { index, it ->
            for (bean in mItems) {
                if (it == bean.dataHash) {
                    repeatHashMap[it] = intDemoIds[index]
                    isRepeateItem = true
                }
            }
        }

        if (isRepeateItem) {
            if (repeatHashMap.isNotEmpty()) {
                repeatHashMap.entries.forEach {
                    // For a MutableList<Int>, remove takes the element, so this removes the demo
                    // id value, not an index.
                    intDemoIds.remove(it.value)
                }
            }
        }
        if (intDemoIds.isNotEmpty()) {
            mPresenter.createDemoPanos(CreateDemoPanosReq(mRoom.id, intDemoIds), !isRepeateItem || (isRepeateItem && repeatHashMap.isEmpty()))
        }

        if (isRepeateItem && repeatHashMap.isNotEmpty()) {
            showTwoActionDialog(
                getString(R.string.product_content_dialog_repeat_pano_message),
                positiveText = getString(R.string.product_content_dialog_repeat_pano_add)
            ) {
                val demoList = ArrayList<Int>()
                demoList.addAll(repeatHashMap.values.toList())
                mPresenter.createDemoPanos(CreateDemoPanosReq(mRoom.id, demoList))

            }
        }
    }


    /**
     * Returns true when no room exists yet, after asking the presenter to create one. Callers
     * return at once and rely on createRoomSuccess to repeat the action. A missing stored name
     * falls back to a localized default that embeds the current time, and a missing nickname falls
     * back to the user's nickname.
     */
    fun creatRoom(): Boolean {
        if (Constants.IS_CREAT_ROOM) {
            var name = Hawk.get<String>("key_room_name")
            var nickname = Hawk.get<String>("key_room_nickname")
            if (name.isNullOrEmpty()) {
                name = getString(
                    R.string.room_information_default_room_name,
                    System.currentTimeMillis().getDateTimeFromMilliSecond(
                        getString(R.string.room_information_default_room_name_time_format)
                    )

                )
            }
            if (nickname.isNullOrEmpty()) {
                nickname = UserUtil.getNickname()

            }
            mPresenter.createRoom(0, name, nickname)
            return true
        } else {
            return false
        }
    }

    /**
     * Creates an album product named with the current date in the room stored under key_room_id,
     * which initData and createRoomSuccess keep current.
     */
    fun creatAlbum() {
        if (creatRoom()) return

        mPresenter.addProduct(
            getString(R.string.product_content_picture_album) + DateUtils.getNowDate(),
            EnumProductType.TYPE_ALBUM.type,
            Hawk.get("key_room_id"),
            ""
        )
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {
        // Orders the products by ProductBean's natural ordering before they replace the list.
        result.sort()

        mItems.clear()
        mItems.addAll(result)

        mAdapter.notifyDataSetChanged()
        checkEmpty()
        // With exactly one product, that product becomes the default. Otherwise the default is
        // replaced by the fresh instance with the same id, so later comparisons and the back
        // result use current data.
        result.forEach {
            if (result.size == 1) {
                mRoom.defaultProduct = it
            }
            if (it.id == mRoom.defaultProduct?.id) {
                mRoom.defaultProduct = it
            }
        }
    }

    override fun addProductSuccess(productBean: ProductBean, isShowTip: Boolean) {
        addProduct(arrayListOf(productBean), isShowTip)
        // When a room copy included assets, each asset is pointed at the newly created product and
        // the copy is requested.
        copyAssetsReqRoom?.run {
            this.assets?.onEach { it.productId = productBean.id }
            mPresenter.copyAssats(this)
        }
        checkPanoEmbedImg(productBean)
    }

    override fun copyProductsSuccess(products: ArrayList<ProductBean>, isShowTip: Boolean) {
        addProduct(products, isShowTip)
        products.forEach {
            checkPanoEmbedImg(it)
        }
    }

    /**
     * Expects a non-empty list: the target row is found by the first asset's productId, and the
     * last asset's url becomes that row's thumbnail.
     */
    override fun copyAssetsSuccess(assets: ArrayList<AssetBean>) {
        mItems.forEach {
            if (it.id == assets[0].productId) {
                it.assets.addAll(assets)
                it.thumbUrl = assets.last().url
            }
        }
        mAdapter.notifyDataSetChanged()
        copyAssetsReqRoom = null
    }


    private fun addProduct(products: ArrayList<ProductBean>,isShowTip:Boolean = true) {
        // Adding to an empty list makes the first new product the default, both in mRoom and in
        // the binder.
        if (mItems.isEmpty()) {
            mRoom.defaultProduct = products[0]
            mBinder.setDefaultContentId(products[0].id)
        }
        mItems.addAll(products)
        mAdapter.notifyDataSetChanged()
        // Scrolls to the end, then sends the new order through sortProducts so the server matches
        // the list.
        recycler_view?.scrollToPosition(mItems.size)
        if(isShowTip) showSuccessTip(getString(R.string.text_add_success))
        checkEmpty()
        sortProducts()
    }

    /**
     * Nothing is updated locally, because the list already holds the order that was sent.
     */
    override fun sortProductSuccess(products: ArrayList<ProductBean>) {}


    override fun editRoomSuccess(roomBean: RoomBean) {
        // The returned room carries the new default product, which setDefaultSort then moves to
        // the top.
        mRoom = roomBean
        setDefaultSort()
    }

    /**
     * Clears Constants.IS_CREAT_ROOM before replaying, so the replayed add sees creatRoom() return
     * false and proceeds instead of creating another room. creatRoomRequestCode chooses the action
     * to replay, using the saved resultData or mClipboardText.
     */
    override fun createRoomSuccess(room: RoomBean, isCopy: Boolean) {
        mRoom = room
        Constants.IS_CREAT_ROOM = false
        Hawk.put("key_room_id", mRoom.id)
        when (creatRoomRequestCode) {
            ADD_PANO_REQUEST_CODE -> {
                if (resultData != null) {
                    val tempPanos = resultData?.getStringExtra("add_pano_pids")
                    val isFromDemoPanos = resultData?.getBooleanExtra("add_is_from_demo_panos", false)
                    if (tempPanos != null) {
                        // Non-null here because resultData was checked above; the value is only
                        // nullable because of the safe call.
                        if (isFromDemoPanos!!) {
                            val demoPanoIds = resultData?.getStringExtra("add_demo_panos_ids")
                            copyDemoPano(tempPanos, demoPanoIds!!)
                        } else {
                            addPano(tempPanos)
                        }

                    }
                }

            }
            ADD_PANO_FROM_ROOM_COPY -> {
                Log.e("ADD_PANO_FROM_ROOM_COPY", ADD_PANO_FROM_ROOM_COPY.toString())
                if (resultData != null) {
                    if (resultData?.getSerializableExtra("key_copy_room_asset_req") !=
                        null
                    ) {
                        copyAssetsReqRoom =
                            resultData?.getSerializableExtra("key_copy_room_asset_req") as CopyAssetsReq
                        creatAlbum()
                    }

                    if (resultData?.getSerializableExtra("key_copy_room_product_req") !=
                        null
                    ) {
                        resultData?.getSerializableExtra("key_copy_room_product_req")?.run {
                            val it2 = this as CopyProductsReq
                            it2.run { copyPano(this, resultData?.getStringArrayListExtra("add_pano_pids")!!) }
                        }


                    }

                }
            }
            REQUEST_PANO_PREVIEW -> {
                Log.e("REQUEST_PANO_PREVIEW", REQUEST_PANO_PREVIEW.toString())
                if (resultData != null) {
                    // In this branch the checked state comes from a serialized ProductBean under
                    // key_product_data, matched to rows by id.
                    val item = resultData?.getSerializableExtra("key_product_data") as ProductBean
                    for ((index, bean) in mItems.withIndex()) {
                        if (bean.id == item.id) {
                            bean.isChecked = item.isChecked
                            mAdapter.notifyItemChanged(index)
                        }
                    }

                }
            }
            ADD_PANO_CLIPBOARD -> {
                Log.e("ADD_PANO_CLIPBOARD", ADD_PANO_CLIPBOARD.toString())
                mClipboardText?.let {
                    // Re-parses the stored clipboard text the same way checkClipboard did.
                    val content = it.checkYunPano()
                    if (content.isNotBlank()) {
                        val tempItem = content.split(",", "\uff0c")
                        addPano(content)
                    }
                }
            }
        }
    }


    /**
     * Moves the default product to index 0 by swapping it one step to the left at a time,
     * notifying each move so the adapter animates it. Example: a default at index 3 swaps 3↔2,
     * 2↔1, then 1↔0, and the other rows keep their order one place lower. The new order is then
     * saved, and the method returns.
     */
    private fun setDefaultSort() {
        mRoom.defaultProduct?.run {
            mBinder.setDefaultContentId(this.id)
            mItems.onEachIndexed { index, productBean ->
                if (this.id == productBean.id) {
                    // Replaces the default with the listed instance that has the same id.
                    mRoom.defaultProduct = productBean
                    for (i in index downTo 1) {
                        mAdapter.notifyItemMoved(i, i - 1)
                        Collections.swap(mItems, i, i - 1)
                    }
                    sortProducts()
                    return
                }
            }
        }
    }

    /**
     * After the server confirms, removes the checked rows locally but never the default product;
     * the delete click already refuses to send a request that includes it.
     */
    override fun deleteProductsSuccess(isShowTip:Boolean) {
        val list = ArrayList<ProductBean>()
        mItems.onEach {
            if (it.isChecked) {
                if (it.id != mRoom.defaultProduct?.id) {
                    list.add(it)
                }
            }
        }
        mItems.removeAll(list)
        mAdapter.notifyDataSetChanged()
        if(isShowTip)showSuccessTip(getString(R.string.text_delete_success))
        checkEmpty()
    }

    /**
     * Replaces the row at the given position with the refreshed product, and the default reference
     * too when the ids match. The position is used as given, without an id check.
     */
    override fun refreshPanoSuccess(productBean: ProductBean, position: Int) {

        mRoom.defaultProduct?.run {
            if (this.id == productBean.id) {
                mRoom.defaultProduct = productBean
            }
        }
        showSuccessTip(getString(R.string.product_content_sync_pano_success))
        mItems[position] = productBean
        mAdapter.notifyItemChanged(position)
        checkPanoEmbedImg(productBean)
    }

    override fun refreshPanoFailed(message: String) {
        showOneActionDialog(message)
    }


    /**
     * Sends the whole current order as (index, id) pairs, e.g. rows with ids [12, 5] become (0,
     * 12) and (1, 5).
     */
    internal fun sortProducts() {
        val req = ArrayList<UpdateProductsReq.ProductReq>()
        mItems.forEachIndexed { index, it ->
            req.add(
                UpdateProductsReq.ProductReq(index, it.id)
            )
        }
        mPresenter.sortProduct(UpdateProductsReq(req))
    }

    private fun checkEmpty() {
        // Returns early when the layout views are not available.
        if (top_bar_layout == null) return
        var flag = false
        if (mItems.isEmpty()) {
            empty_view?.showNoData(getString(R.string.product_empty_text))
        } else {
            empty_view?.hide()
            flag = true
        }
        // Shows the edit action in the top bar only when there are products.
        top_bar_layout?.showRightText(flag)
    }

    private fun checkPanoEmbedImg(productBean: ProductBean) {
        // Shows the embedded-image notice when a product reports an embedded image scale. The
        // notice is never stacked, because it is skipped while already showing.
        if (productBean.isHasEmbedImgScale() && !mEmbedImgDialog.isShowing) {
            mEmbedImgDialog.show()
        }
    }

    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    override fun showLoading() {
        // A pull-to-refresh has its own indicator, so the full empty-view loading is skipped then.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    override fun hideLoading() {
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // Both error states offer a retry that calls loadData again.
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

    companion object {
        /**
         * Tags of the add-sheet items. They share values with the request codes below but are only
         * compared against itemView.tag.
         */
        const val TAG_PANO = 0x00
        const val TAG_ALBUM = 0x01
        const val TAG_ROOM = 0x02

        /**
         * Also used by createRoomSuccess to choose which pending action to replay.
         */
        const val ADD_PANO_REQUEST_CODE = 0x01
        const val ADD_PANO_FROM_ROOM_COPY = 0x02
        const val REQUEST_PANO_PREVIEW = 0x03
        const val ADD_PANO_CLIPBOARD = 0x04
    }

    private fun showAddBottomSheet(): GridBottomSheet {
        return GridBottomSheet(this)
            .addItem(R.mipmap.ic_product_pano, getString(R.string.product_content_add_pano), TAG_PANO)
            .addItem(R.mipmap.ic_product_album, getString(R.string.product_content_create_album), TAG_ALBUM)
            .addItem(R.mipmap.ic_product_room, getString(R.string.product_content_add_from_room), TAG_ROOM)
            .setOnItemClickListener(object :
                GridBottomSheet.OnItemClickListener {
                override fun onClick(dialog: GridBottomSheet, itemView: View) {
                    when (itemView.tag as Int) {
                        TAG_PANO -> startActivityForResult<AddPanoActivity>(ADD_PANO_REQUEST_CODE)
                        TAG_ALBUM -> {
                            // AlbumListActivity is not started for a result, so this choice never
                            // reaches onActivityResult.
                            startActivity<AlbumListActivity>("type" to 0)
                            Constants.IS_CREAT_ALBUM = true
                            Hawk.delete("key_album_name")
                        }
                        TAG_ROOM -> mAddFromRoomsBottomSheet.show(supportFragmentManager, "tag_add_product_from_room_dialog")
                    }
                    // Dismisses the sheet after any choice.
                    dialog.dismiss()
                }
            })
    }

    override fun onBackPressedSupport() {
        // When opened from live, always returns RESULT_OK with an empty intent. Otherwise a result
        // is set only when a room exists and has a default product, and it carries that product
        // and the room.
        if (isLiveOpen) {
            setResult(Activity.RESULT_OK, Intent())
        } else {
            if (!Constants.IS_CREAT_ROOM) {
                mRoom.defaultProduct?.let {
                    val data = Intent()
                    data.putExtra("key_room_default_product", it)
                    data.putExtra("key_room_info", mRoom)
                    setResult(Activity.RESULT_OK, data)
                }
            }
        }
        finish()
    }

    override fun onDestroy() {
        // Posted on every destroy, whether or not anything changed, so subscribers of
        // RefreshRoomListEvent can reload.
        EventBus.getDefault().post(RefreshRoomListEvent())
        super.onDestroy()
    }
}
