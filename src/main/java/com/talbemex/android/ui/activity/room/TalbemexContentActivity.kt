/*
 * Shows a list of goods and lets the user add entries by scanning a QR code or typing an id, then
 * either delete them (manage mode) or hand one back to the caller (choose mode). The mode comes
 * from the launching intent and changes the titles, the binder and what a tap on an item does.
 * loadData asks TalbemexContentPresenter for the list, and the presenter answers through the view
 * callbacks: getGoodsSuccess, addGoodsSuccess and deleteGoodsSuccess. mItems backs mAdapter, so
 * each callback changes the list first and then notifies the adapter. isRefresh is set by
 * pull-to-refresh and cleared in hideLoading, which decides whether the full-page loader appears.
 */
package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.common.YunUrl
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showEditTextDialog
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.room.TalbemexContentPresenter
import com.talbemex.android.presenter.room.view.TalbemexContentView
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.ui.multitype.room.GoodsBinder
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import kotlinx.android.synthetic.main.activity_talbemex_content.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 *  泛雅图内容界面
 */
class TalbemexContentActivity : BaseMvpActivity<TalbemexContentPresenter>(), TalbemexContentView {

    /**
     * Falls back to TYPE_MANAGE when the extra is absent.
     */
    val mType: Int by lazy { intent.getIntExtra("key_talbemex_content_type", TYPE_MANAGE) }
    /**
     * Shared with mAdapter as its data source, so each change here must be followed by a matching
     * notify call.
     */
    private lateinit var mItems: ArrayList<Any>
    private lateinit var mAdapter: MultiTypeAdapter
    /**
     * Set only by pull-to-refresh so that showLoading skips the full-page loader while the refresh
     * header is showing.
     */
    private var isRefresh: Boolean = false//是否是刷新数据操作，默认false
    private val mLoadingView by lazy { createLoadingTip() }
    /**
     * Built on the first tap of add. Row positions map to the when branches below, so reordering
     * the addItem calls changes what each row does.
     */
    private val mAddBottomSheet: QMUIBottomSheet by lazy {
        QMUIBottomSheet.BottomListSheetBuilder(this)
                .setTitle(getString(R.string.talbemex_content_bottom_sheet_add_title))
                .addItem(getString(R.string.talbemex_content_bottom_sheet_add_qr_code))
                .addItem(getString(R.string.talbemex_content_bottom_sheet_add_product_id))
                .setAddCancelBtn(true)
                .setGravityCenter(true)
                .setOnSheetItemClickListener { dialog, _, position, _ ->
                    when (position) {
                        // The scanned text returns through onActivityResult under this same
                        // request code.
                        0 -> startActivityForResult<QrCodeActivity>(QR_CODE_REQUEST_CODE)
                        // Typed text goes through the same addTalbemex checks as a scanned code.
                        1 -> showEditTextDialog(title = getString(R.string.talbemex_content_dialog_edit_title),
                                hint = YunUrl.URL_PANO.invoke(getString(R.string.talbemex_content_dialog_edit_hint)),
                                okClick = { addTalbemex(it) })
                    }
                    dialog.dismiss()
                }
                .build()
    }

    override fun getPageName(): String = if (mType == TYPE_MANAGE) getString(R.string.talbemex_content_manage_name)
    else getString(R.string.talbemex_content_choose_name)

    override fun initPresenter() {
        mPresenter = TalbemexContentPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initTopBar()
        initAdapter()
    }

    /**
     * 初始化顶部栏
     */
    private fun initTopBar() {
        title_text?.text = if (mType == TYPE_CHOOSE) getString(R.string.talbemex_content_choose_default_content)
        else getString(R.string.talbemex_content_manage_content)
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        mItems = arrayListOf()
        mAdapter = MultiTypeAdapter(mItems)
        // The first callback opens the item in WebActivity with a URL built from its dataHash. The
        // second is the item action, and what it does depends on mType.
        mAdapter.register(GoodsBean::class.java, GoodsBinder(mType, { data ->
            startActivity<WebActivity>("key_umshare_data" to UmShareBean(url = YunUrl.URL_PANO.invoke(data.dataHash)))
        }, { data, position ->
            if (mType == TYPE_CHOOSE) {
                // In choose mode, the tapped GoodsBean goes back to the caller under
                // "key_talbemex_content_choose" and the screen closes.
                val intent = Intent()
                intent.putExtra("key_talbemex_content_choose", data)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // In manage mode, deleting needs confirmation. The presenter gets the adapter
                // position, which comes back in deleteGoodsSuccess.
                showTwoActionDialog(message = getString(R.string.talbemex_content_dialog_delete_message),
                        onConfirmListener = { mPresenter.deleteGoods(data, position) })
            }
        }))
        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(15), dip(30)))
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            loadData()
        }
        return_img?.onClick { finish() }
        add_text?.onClick {
            // Taps on add are ignored while empty_view is in its loading state.
            if (!empty_view.isLoading) mAddBottomSheet.show()
        }
    }

    /**
     * Also used as the retry action by the error and no-network views.
     */
    override fun loadData() = mPresenter.getGoods()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans, other request codes and missing data are ignored. A null string extra
        // is skipped by let.
        if (resultCode == Activity.RESULT_OK && requestCode == QR_CODE_REQUEST_CODE && data != null) {
            val code = data.getStringExtra(KEY_QR_CODE_RESULT)
            code?.let {
                addTalbemex(it)
            }
        }
    }

    /**
     * 添加成品内容
     */
    fun addTalbemex(url: String) {
        // Keeps the text after the last slash; input with no slash is used whole. For example,
        // "x/y/abcdefghijklmn" gives "abcdefghijklmn".
        var hash = url.split("/").last()
        //如果是二维码
        if (url.contains(YunUrl.URL_PANO.invoke(""))) {
            if (hash.length != 11) {
                if (hash.length <= 11) {
                    toast(getString(R.string.talbemex_content_dialog_edit_null_prompt))
                    return
                } else {
                    hash = hash.substring(0, 11)
                }
            }
        } else {
            //如果长度不为11，提示
            if (hash.length != 11) {
                toast(getString(R.string.talbemex_content_dialog_edit_null_prompt))
                return
            }
        }
        // Only an 11-character hash reaches the presenter.
        mPresenter.addGoods(hash)
    }

    /**
     * Replaces the whole list. An empty result switches empty_view to its no-data state.
     */
    override fun getGoodsSuccess(result: ArrayList<GoodsBean>) {
        mItems.clear()
        mItems.addAll(result)
        mAdapter.notifyDataSetChanged()
        if (mItems.isEmpty()) {
            empty_view?.showNoData()
        }
    }

    override fun addGoodsSuccess(result: GoodsBean) {
        // The new item goes at the top, and the list scrolls there so it is visible.
        mItems.add(0, result)
        recycler_view?.scrollToPosition(0)
        mAdapter.notifyItemInserted(0)
        showSuccessTip(getString(R.string.text_add_success))
    }

    override fun deleteGoodsSuccess(result: GoodsBean, position: Int) {
        // Removes the item by equality, while the notify uses the position captured when the item
        // was tapped.
        mItems.remove(result)
        mAdapter.notifyItemRemoved(position)
        showSuccessTip(getString(R.string.text_delete_success))
    }

    override fun showTipLoadingView() = mLoadingView.show()

    override fun hideTipLoadingView() = mLoadingView.dismiss()

    override fun showLoading() {
        // Only a first load or a retry shows the full-page loader; a refresh relies on its header.
        if (!isRefresh) empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        // Reset here so that the next non-refresh load shows the loader again.
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun serverUpgradeHandling() {
    }

    override fun errorHandling() {
        // Retrying reloads the full list through loadData.
        empty_view?.showError { loadData() }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError { loadData() }
    }

    override fun loginFailure() {
        // Posts the event for a subscriber elsewhere to handle the failed login.
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun getUi(): Int = R.layout.activity_talbemex_content

    companion object {
        const val TYPE_MANAGE = 0x00000000//管理
        const val TYPE_CHOOSE = 0x00000001//选择
        /**
         * Compared only with requestCode in onActivityResult, so sharing the value 1 with
         * TYPE_CHOOSE has no effect.
         */
        const val QR_CODE_REQUEST_CODE = 0x00000001//扫描二维码请求值
        const val KEY_QR_CODE_RESULT = "qr_code_result"//扫描二维码结果值
    }
}
