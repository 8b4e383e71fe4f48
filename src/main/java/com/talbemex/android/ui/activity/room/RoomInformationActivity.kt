/*
 * Shows the setup screen for a live room: it edits the room name and presenter nickname, previews
 * the room's default product as a panorama or a photo grid, and starts the live session. In create
 * mode (Constants.IS_CREAT_ROOM) it pre-fills the fields and skips fetching; otherwise loadData
 * asks the presenter for the room, and getRoomInfoSuccess fills the fields and the preview. mRoom
 * and mDefaultProductBean hold the state shared by the click handlers, the presenter callbacks and
 * onActivityResult, which replaces them with what child screens send back. Leaving without a
 * default product asks the presenter to delete the room when online, and the screen closes once
 * that call returns.
 */
package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.base.BaseApplication
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.ext.getDefaultScene
import com.talbemex.android.presenter.room.RoomInformationPresenter
import com.talbemex.android.presenter.room.view.IRoomInformationView
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.util.UserUtil
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RoomInformationActivity : BaseMvpActivity<RoomInformationPresenter>(), IRoomInformationView {
    /**
     * Read lazily from the launching intent; -1 when the extra is absent. It is passed to the
     * presenter and to the child screens.
     */
    private val mRoomId: Int by lazy {
        intent.getIntExtra("key_room_id", -1)
    }

    /**
     * Created lazily on the thread that first touches it, which is the UI thread for every caller
     * here, so posted runnables change views on that thread.
     */
    private val mHandler by lazy { Handler() }
    /**
     * Hides both the product warning icon and the preview prompt. It is posted after
     * PROMPT_SHOW_TIME so that any temporary hint clears itself.
     */
    private val mPromptRunnable by lazy { Runnable {
        findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.GONE
        findViewById<TextView>(R.id.preview_prompt_text)?.visibility = View.GONE
    } }

    private lateinit var mAdapter: MultiTypeAdapter

    /**
     * Backing list of the album adapter; setProductView clears and refills it before notifying.
     */
    private lateinit var mItems: ArrayList<AssetBean>

    /**
     * Must be set before any handler or callback reads it: initData sets it from the intent, and
     * getRoomInfoSuccess, onEditRoomSuccess and onActivityResult replace it.
     */
    private lateinit var mRoom: RoomBean
    /**
     * Null means the room has no default product. That blocks starting live and makes back
     * navigation delete the room.
     */
    private var mDefaultProductBean: ProductBean? = null
    /**
     * Read from Hawk once, when the activity is built. Null means the one-time playback
     * explanation has never been shown; it becomes false after the first time it is shown.
     */
    private var isFirstPlayBack:Boolean?= Hawk.get<Boolean?>("KEY_FIRST_PLAYBACK")
    override fun getUi(): Int {
        return R.layout.activity_room_information
    }

    override fun initPresenter() {
        mPresenter = RoomInformationPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // The cast throws if the extra is missing or is not a RoomBean, so the launcher must
        // always supply "key_room_info".
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
    }

    override fun initView() {
        initSceneAdapter()

        // The preview is for display only: just the panorama, no hotspot clicks and no map button
        // or map.
        findViewById<PanoPreviewView>(R.id.pano_view)?.isOnlyShowPano(true)
        findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(false, false)
        findViewById<PanoPreviewView>(R.id.pano_view)?.isShowMapBtn(false)
        findViewById<PanoPreviewView>(R.id.pano_view)?.hideMap()
        if (Constants.IS_CREAT_ROOM) {
            // The first string is a date pattern. The current time is formatted with it and put
            // into the default room-name template.
            var roomName = resources.getString(R.string.room_information_default_room_name_time_format)
            roomName = resources.getString(R.string.room_information_default_room_name,System.currentTimeMillis().getDateTimeFromMilliSecond(roomName))
            findViewById<EditView>(R.id.name_edit)?.setText(roomName)
            findViewById<EditView>(R.id.nickname_edit)?.setText(UserUtil.getNickname())

            // mDefaultProductBean is still null at this point, so this shows the empty-product
            // thumbnail.
            setProductView()
            findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.VISIBLE
        }
    }

    private fun initSceneAdapter() {
        mItems = ArrayList()
        mAdapter = MultiTypeAdapter(mItems)
        // Clicking an album item only shows the preview prompt. If the prompt is already on screen
        // the click is ignored; otherwise any pending hide is cancelled and a new one is
        // scheduled, so the prompt stays up for PROMPT_SHOW_TIME after the latest click.
        mAdapter.register(AssetBean::class.java, LiveAlbumBinder { _, _ ->
            if(findViewById<TextView>(R.id.preview_prompt_text).isShown){
                return@LiveAlbumBinder
            }
            findViewById<TextView>(R.id.preview_prompt_text)?.visibility = View.VISIBLE
            mHandler.removeCallbacks(mPromptRunnable)
            mHandler.postDelayed(mPromptRunnable, PROMPT_SHOW_TIME)
        })
        // Three columns; GAP_HANDLING_NONE stops the manager from reshuffling items to fill gaps
        // on its own, which is why span assignments are invalidated by hand below.
        val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<RecyclerView>(R.id.album_recycler_view)?.layoutManager = manager
        // Item change animations are turned off for this grid.
        findViewById<RecyclerView>(R.id.album_recycler_view)?.itemAnimator = null
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addItemDecoration(
                StaggeredGridSpacingItemDecoration(
                        dip(15),
                        dip(15),
                        QMUIDisplayHelper.getStatusBarHeight(this),
                        dip(15),
                        3
                )
        )
        findViewById<RecyclerView>(R.id.album_recycler_view)?.adapter = mAdapter
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // One slot per span, because findFirstCompletelyVisibleItemPositions fills one
                // position for each column.
                val firstVisibleItems = IntArray(3)

                // Recompute span assignments once scrolling settles near the top of the grid
                manager.findFirstCompletelyVisibleItemPositions(firstVisibleItems)
                // Example: after a fling stops with the columns' first fully visible items at [1,
                // 2, 0], the first slot matches 1 and the layout is recomputed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisibleItems[0] == 1 || firstVisibleItems[1] == 1 || firstVisibleItems[2] == 1)) {
                    manager.invalidateSpanAssignments()
                }
            }
        })
    }

    override fun initListener() {

        findViewById<LinearLayout>(R.id.quit_layout)?.onClick {
            onBackPressedSupport()
        }

        findViewById<RelativeLayout>(R.id.product_set_layout)?.onClick {
            // The result comes back under REQUEST_SET_CONTENT_CODE and is handled in
            // onActivityResult.
            startActivityForResult<ProductContentActivity>(REQUEST_SET_CONTENT_CODE,"key_room_info" to mRoom)
        }

        findViewById<QMUIRoundButton>(R.id.start_live_btn)?.onClick {
            // The icon is hidden here and shown again below only if the product is still missing.
            findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.GONE

            val name = findViewById<EditView>(R.id.name_edit)?.text
            val nickname = findViewById<EditView>(R.id.nickname_edit)?.text
            var isError = false

            // Blank-field checks run from most to least severe, so only one message is shown. For
            // example, both blank gives the "empty edit" text, not the name-only text.
            if (name.isNullOrBlank() && nickname.isNullOrBlank()) {
                isError = true
                findViewById<EditView>(R.id.name_edit)?.showError()
                findViewById<EditView>(R.id.nickname_edit)?.showError()
                findViewById<RelativeLayout>(R.id.edit_empty_layout)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.empty_prompt_text)?.text = getString(R.string.room_information_empty_edit)
            } else if (name.isNullOrBlank()) {
                isError = true
                findViewById<EditView>(R.id.name_edit)?.showError()
                findViewById<RelativeLayout>(R.id.edit_empty_layout)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.empty_prompt_text)?.text = getString(R.string.room_information_empty_room_name)
            } else if (nickname.isNullOrBlank()) {
                isError = true
                findViewById<EditView>(R.id.nickname_edit)?.showError()
                findViewById<RelativeLayout>(R.id.edit_empty_layout)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.empty_prompt_text)?.text = getString(R.string.room_information_empty_nickname)
            }

            // Checked separately from the text fields, so a missing product is flagged even when
            // both fields are valid.
            if(mDefaultProductBean == null){
                isError = true
                findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.VISIBLE
                mHandler.postDelayed(mPromptRunnable, PROMPT_SHOW_TIME)
            }

            if(isError){
                return@onClick
            }

            // Nothing changed compared to the loaded room, so there is nothing to save and the
            // session starts at once.
            if((name?.trim() == mRoom.name) && (nickname?.trim() == mRoom.presenter)
                    &&(mRoom.defaultProduct?.id == mDefaultProductBean?.id)){
                startLive()
                return@onClick
            }

            // isError is false here, so both texts are non-blank. The flag true makes
            // onEditRoomSuccess call startLive after the save.
            mPresenter.editRoom(name!!.trim().toString(), nickname!!.trim().toString(), mRoom.id, true)
        }

        findViewById<EditView>(R.id.name_edit)?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                // Typing in either field hides the shared empty-field warning as soon as that
                // field is non-blank.
                if (text.isNotBlank()) {
                    findViewById<RelativeLayout>(R.id.edit_empty_layout)?.visibility = View.GONE
                }
            }
        })

        // In edit mode each field is saved on its own when it loses focus, and only if it is
        // non-blank and differs from mRoom. The false flag saves without starting live, and the
        // null argument leaves the other field unchanged.
        findViewById<EditView>(R.id.name_edit)?.setFocusChangedListener { isFocus ->
            if(!isFocus){
                if(Constants.IS_CREAT_ROOM){
                    return@setFocusChangedListener
                }
                val name = findViewById<EditView>(R.id.name_edit)?.text
                if (!name.isNullOrBlank() && name.trim() != mRoom.name) {
                    mPresenter.editRoom(name.trim(), null, mRoom.id, false)
                }
            }
        }

        findViewById<EditView>(R.id.nickname_edit)?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                if (text.isNotBlank()) {
                    findViewById<RelativeLayout>(R.id.edit_empty_layout)?.visibility = View.GONE
                }
            }
        })

        findViewById<EditView>(R.id.nickname_edit)?.setFocusChangedListener { isFocus ->
            if(!isFocus){
                if(Constants.IS_CREAT_ROOM){
                    return@setFocusChangedListener
                }
                val nickname = findViewById<EditView>(R.id.nickname_edit)?.text
                if (!nickname.isNullOrBlank() && nickname.trim() != mRoom.presenter) {
                    mPresenter.editRoom(null, nickname.trim(), mRoom.id, false)
                }
            }
        }
        // The panorama callbacks arrive only after initLoad in loadData.
        findViewById<PanoPreviewView>(R.id.pano_view)?.setListener(object : PanoListener() {
            override fun krpReadyCallback() {
                // Free control mode is turned off as soon as the panorama is ready.
                findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(false)

                // Handles a product that arrived before the panorama was ready: once it is ready,
                // the default scene of a panorama product is loaded, unless its XML is blank.
                if (mDefaultProductBean?.type == EnumProductType.TYPE_PANO.type) {
                    if (mDefaultProductBean?.pano?.getDefaultScene()?.xml.isNullOrBlank()) return
                    updateThumbView(false, true)
                    findViewById<PanoPreviewView>(R.id.pano_view)?.loadXml(mDefaultProductBean?.pano.getDefaultScene())
                }
            }

            override fun krpHotspotClickCallback() {
                // Same prompt behaviour as an album item click: ignored while visible, otherwise
                // shown and hidden after PROMPT_SHOW_TIME.
                if(findViewById<TextView>(R.id.preview_prompt_text).isShown){
                    return
                }
                findViewById<TextView>(R.id.preview_prompt_text)?.visibility = View.VISIBLE
                mHandler.removeCallbacks(mPromptRunnable)
                mHandler.postDelayed(mPromptRunnable, PROMPT_SHOW_TIME)
            }
        })
        // The click listener is on the container, so the checkbox is toggled by hand and its new
        // state is read right after.
        findViewById<ConstraintLayout>(R.id.ll_playback).onClick {
            findViewById<CheckBox>(R.id.cb_playback)?.apply {
                this.isChecked=!this.isChecked
            }
            if (findViewById<CheckBox>(R.id.cb_playback).isChecked) {
                // Shown only on the first enable ever; the false written to Hawk keeps it from
                // showing on later launches.
                if(isFirstPlayBack == null){
                    Hawk.put("KEY_FIRST_PLAYBACK",false)
                    showOneActionDialog("开启“录制回播”功能后，在开始直播的同时会进行全程的实时讲解录制。在“更多设置”中，可进行回播内容管理.")
                    isFirstPlayBack=false
                }
                // When playbackCount is 10 or more, enabling is undone and a dialog offers the
                // playback manager. Its result is handled under REQUEST_PLAYBACK_MANAGER_CODE.
                if(mRoom.playbackCount >= 10){
                    showTwoActionDialog("回播数量已达房间上线!","请删除不必要的回播后再次尝试开启", positiveText = "去删除") {
                        startActivityForResult<PlayBackManagerActiviiy>(REQUEST_PLAYBACK_MANAGER_CODE, "key_room_id" to mRoomId,"key_room_info" to mRoom )
                    }
                    findViewById<CheckBox>(R.id.cb_playback)?.isChecked=false
                }
            }
        }
        findViewById<RelativeLayout>(R.id.more_set_layout)?.onClick {
            startActivityForResult<RoomMoreSetActivity>(REQUEST_MORE_SET_CODE,"key_room_id" to mRoomId, "key_room_info" to mRoom)
        }
    }

    override fun loadData() {
        // Starts the panorama load in both modes; krpReadyCallback fires when it completes.
        findViewById<PanoPreviewView>(R.id.pano_view)?.initLoad()
        if(Constants.IS_CREAT_ROOM){
            return
        }
        mPresenter.getRoomInfo(mRoomId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens leave the current state unchanged.
        if(Activity.RESULT_OK == resultCode){
            when(requestCode){
                REQUEST_SET_CONTENT_CODE->{
                    if (data != null) {
                        // Both extras are required when data is present; the product is copied
                        // into mRoom so the unchanged check in the start button compares the right
                        // ids.
                        mDefaultProductBean = data.getSerializableExtra("key_room_default_product") as ProductBean
                        mRoom = data.getSerializableExtra("key_room_info") as RoomBean
                        mRoom.defaultProduct = mDefaultProductBean
                        setProductView()
                    }
                }
                // These screens send back an updated room, so only the badges and prompts are
                // refreshed, not the preview.
                REQUEST_APPOINTMENT_CODE,REQUEST_MORE_SET_CODE,REQUEST_PLAYBACK_MANAGER_CODE->
                {
                    if (data != null) {
                        mRoom = data.getSerializableExtra("key_room_info") as RoomBean
                        updateAppointmentUi()
                    }
                }
            }
        }
    }



    /**
     * Picks one of three preview states. No product or no usable content shows the empty
     * background. An album with assets shows the grid sorted by each asset's sort value: for sorts
     * 3, 1, 2 the order becomes 1, 2, 3. Any other type is treated as a panorama and loads its
     * default scene when the XML is not blank.
     */
    private fun setProductView() {
        if (mDefaultProductBean == null) {
            findViewById<TextView>(R.id.product_empty_text)?.visibility = View.VISIBLE
            updateThumbView()
        } else {
            findViewById<TextView>(R.id.product_empty_text)?.visibility = View.GONE
            if (mDefaultProductBean!!.type == EnumProductType.TYPE_ALBUM.type) {
                if (mDefaultProductBean!!.assets.isNullOrEmpty()) {
                    updateThumbView()
                } else {
                    updateThumbView(false, false)
                    mItems.clear()
                    mItems.addAll(mDefaultProductBean!!.assets.sortedBy {
                        it.sort
                    })
                    mAdapter.notifyDataSetChanged()
                }
            } else {
                if (mDefaultProductBean?.pano.getDefaultScene()?.xml.isNullOrBlank()) {
                    updateThumbView()
                } else {
                    updateThumbView(false, true)
                    findViewById<PanoPreviewView>(R.id.pano_view)?.loadXml(mDefaultProductBean!!.pano.getDefaultScene())
                }
            }

            // The label and red background mark the room as having a default product; the warning
            // icon is cleared.
            findViewById<TextView>(R.id.tv_product)?.setText("默认作品："+mDefaultProductBean?.name)
            findViewById<TextView>(R.id.tv_product)?.setBackgroundResource(R.drawable.red_round_bg)
            findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.GONE
        }
    }


    /**
     * With the defaults (true, false) only the empty background shows. isShowWeb picks the
     * panorama over the album grid, and it only matters when isShowEmpty is false.
     */
    private fun updateThumbView(isShowEmpty: Boolean = true, isShowWeb: Boolean = false) {
        if (isShowEmpty) {
            findViewById<ImageView>(R.id.thumb_bg_img)?.setImageResource(R.mipmap.ic_room_info_product_empty_bg)
            findViewById<ImageView>(R.id.thumb_bg_img)?.visibility = View.VISIBLE
            findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_album)?.visibility=View.GONE
        } else {
            findViewById<ImageView>(R.id.thumb_bg_img)?.visibility = View.GONE

            if (isShowWeb) {
                findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_album)?.visibility=View.GONE
            } else {
                findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_album)?.visibility=View.VISIBLE
            }
        }
    }

    override fun getRoomInfoSuccess(roomBean: RoomBean) {
        mRoom = roomBean
        // The product is taken from the fetched room, so the preview, the start check and back
        // navigation all follow the server state.
        mDefaultProductBean = mRoom.defaultProduct
        findViewById<EditView>(R.id.name_edit)?.setText(mRoom.name)
        findViewById<EditView>(R.id.nickname_edit)?.setText(mRoom.presenter)
        setProductView()
        updateAppointmentUi()
    }

    private fun updateAppointmentUi() {
        // Without a default product the warning icon is shown and hidden after PROMPT_SHOW_TIME.
        if(mRoom.defaultProduct == null){
            findViewById<ImageView>(R.id.product_empty_img)?.visibility = View.VISIBLE
            mHandler.postDelayed(mPromptRunnable, PROMPT_SHOW_TIME)
        }
        // 是否开启预约
        if (mRoom.appointmentEnabled) {
            // Zero or negative unread counts hide the badge. Counts above 99 use the capped
            // string; for example 150 shows appointment_max, while 5 is formatted into
            // appointment_count.
            if(mRoom.unreadAppointmentCount<=0){
                findViewById<TextView>(R.id.appointment_text)?.text = getString(R.string.no_appointment)
                findViewById<TextView>(R.id.appointment_text)?.setBackgroundResource(R.drawable.gray_round_bg)
                findViewById<TextView>(R.id.appointment_text)?.visibility = View.GONE
            }else{
                var appointmentText = if (mRoom.unreadAppointmentCount > 99) {
                    getString(R.string.appointment_max)
                } else {
                    getString(R.string.appointment_count, mRoom.unreadAppointmentCount)
                }
                findViewById<TextView>(R.id.appointment_text)?.text = appointmentText
                findViewById<TextView>(R.id.appointment_text)?.setBackgroundResource(R.drawable.red_round_bg)
                findViewById<TextView>(R.id.appointment_text)?.visibility = View.VISIBLE
            }
        }else{
            // When appointments are off, the badge shows the "unopened" text on a gray background,
            // and its visibility is left as it was.
            findViewById<TextView>(R.id.appointment_text)?.text = getString(R.string.room_information_appointment_unopened)
            findViewById<TextView>(R.id.appointment_text)?.setBackgroundResource(R.drawable.gray_round_bg)
        }

        if(mRoom.unreadPlaybackCount<=0L){
            findViewById<TextView>(R.id.new_playback_text)?.visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.new_playback_text)?.visibility=View.VISIBLE
            // Same 99 cap as above: 120 unread shows the capped text, and 7 shows "7" followed by
            // the suffix.
            var  playbackText= if(mRoom.unreadPlaybackCount>99) "99+新回播" else mRoom.unreadPlaybackCount.toString()+"个新回播"
            findViewById<TextView>(R.id.new_playback_text)?.text=playbackText
        }
    }

    override fun onEditRoomSuccess(roomBean: RoomBean, isStartLive: Boolean) {
        // Any successful save refreshes room lists elsewhere via the event. Only a save from the
        // start button (true) continues into the live session.
        mRoom = roomBean
        EventBus.getDefault().post(RefreshRoomListEvent())
        if (isStartLive) {
            startLive()
        }
    }

    /**
     * Deleting happens only through back navigation, so both outcomes refresh the list and close
     * the screen.
     */
    override fun deleteRoomSuccess() {
        EventBus.getDefault().post(RefreshRoomListEvent())
        finish()
    }

    override fun deleteRoomFailure() {
        EventBus.getDefault().post(RefreshRoomListEvent())
        finish()
    }
    private fun startLive() {
        // The playback checkbox state is passed on to RoomActivity; this screen closes so back
        // returns past it.
        val isEnablePlayback=findViewById<CheckBox>(R.id.cb_playback).isChecked
        startActivity<RoomActivity>("key_room_info" to mRoom,
                                    "key_is_enable_playback" to isEnablePlayback)
        finish()
    }
    override fun showLoading() {
        // mLoadingView is created on first use by its lazy delegate.
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // Generic load error and no-network cases both go through showFailedMsg with a fixed
        // string.
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    override fun loginFailure() {
        // The login-expired case is left to whoever subscribes to this event.
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun getPageName(): String = getString(R.string.room_information_name)

    private val mLoadingView: QMUITipDialog by lazy { createLoadingTip() }

    override fun onResume() {
        super.onResume()
        findViewById<PanoPreviewView>(R.id.pano_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Embedded videos are closed before the panorama view pauses, so nothing keeps playing in
        // the background.
        findViewById<PanoPreviewView>(R.id.pano_view)?.closeAllEmbedVideo()
        findViewById<PanoPreviewView>(R.id.pano_view)?.onPause()
    }

    override fun onDestroy() {
        // Removes a pending prompt hide so it cannot run against views after the activity is
        // destroyed.
        mHandler.removeCallbacks(mPromptRunnable)
        findViewById<PanoPreviewView>(R.id.pano_view)?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressedSupport() {
        // A room with no default product is treated as unfinished. Online, it is deleted and the
        // screen closes in deleteRoomSuccess or deleteRoomFailure; offline, it closes at once and
        // the room is kept.
        if (mDefaultProductBean == null) {
            if (QMUIDisplayHelper.hasInternet(BaseApplication.mInstance)) {
                mPresenter.deleteRoom(mRoomId)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Milliseconds that temporary prompts stay visible.
         */
        const val PROMPT_SHOW_TIME = 3000L
        /**
         * Distinct request codes let onActivityResult tell apart which child screen returned.
         */
        const val REQUEST_SET_CONTENT_CODE = 0x01
        const val REQUEST_APPOINTMENT_CODE = 0x02
        const val REQUEST_MORE_SET_CODE = 0x03
        const val REQUEST_PLAYBACK_MANAGER_CODE=0x04
    }
}
