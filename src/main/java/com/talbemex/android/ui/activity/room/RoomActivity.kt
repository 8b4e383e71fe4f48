/*
 * Runs the presenter's side of a live room that shows either a panorama in PanoPreviewView or a
 * photo album. It streams the presenter's audio through TRTC and keeps participants in step
 * through Tencent IM group text messages, whose JSON has type, action, to and payload fields.
 * Setup is a chain: the audio permission leads to a user signature, then IM login and profile
 * update, then TRTC room entry, whose success marks the room started and starts a one-second
 * timer. While the room is hosted and no participant holds control, local pano and album actions
 * go out through the send* helpers. While a participant holds control, checkRecvGroupMsg applies
 * that participant's messages instead.
 */
package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.JzvdStd
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.isTouchPointInView
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showKeyboard
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.NoTouchRecyclerView
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.PanoOperationMode
import com.talbemex.android.enums.PanoViewMode
import com.talbemex.android.event.ImUserSigExpiredEvent
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomHostManageEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.event.RefreshRoomMembersManagmentEvent
import com.talbemex.android.event.RoomAuthorizeEvent
import com.talbemex.android.event.RoomHostSettingsEvent
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.ext.*
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.sendAlbumHideMsg
import com.talbemex.android.ext.sendAlbumScrollMsg
import com.talbemex.android.ext.sendAllowControlMsg
import com.talbemex.android.ext.sendCancelControlMsg
import com.talbemex.android.ext.sendChatMsg
import com.talbemex.android.ext.sendEndMsg
import com.talbemex.android.ext.sendFreeModeMsg
import com.talbemex.android.ext.sendLoadProductMsg
import com.talbemex.android.ext.sendPanoBigMapMoveMsg
import com.talbemex.android.ext.sendPanoBigMapStatusMsg
import com.talbemex.android.ext.sendPanoHotspotImgMoveMsg
import com.talbemex.android.ext.sendPanoHotspotImgSwitchMsg
import com.talbemex.android.ext.sendPanoHotspotStatusMsg
import com.talbemex.android.ext.sendPanoKrpanoActionMsg
import com.talbemex.android.ext.sendPanoMapStatusMsg
import com.talbemex.android.ext.sendPanoMoveForceMsg
import com.talbemex.android.ext.sendPanoSwitchImgGroupMsg
import com.talbemex.android.ext.sendPanoToggleEmbedVideoMsg
import com.talbemex.android.ext.sendPromptMsg
import com.talbemex.android.ext.sendRefreshDataMsg
import com.talbemex.android.ext.sendShowTextGroupMsg
import com.talbemex.android.ext.sendShowTextLinkMsg
import com.talbemex.android.ext.sendUserEnterMsg
import com.talbemex.android.ext.sendUserTalkMsg
import com.talbemex.android.ext.sendUsersMsg
import com.talbemex.android.ext.showMarkVideoDialog
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.ui.fragment.room.RoomHostSettingsDialogFragment
import com.talbemex.android.ui.fragment.room.RoomMembersDialogFragment
import com.talbemex.android.ui.fragment.room.RoomProductsDialogFragment
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.ui.multitype.room.RoomChatBinder
import com.talbemex.android.ui.multitype.room.RoomDefaultChatBinder
import com.talbemex.android.ui.multitype.room.RoomUserBinder
import com.talbemex.android.util.UserUtil
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.ArrayList
import java.util.Timer
import kotlinx.android.synthetic.main.activity_room.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {
    /**
     * Backs the horizontal speaker strip; updateUsersView rebuilds mUserItems each time, holding
     * at most three entries, and the adapter is notified as a whole.
     */
    private var mUserAdapter: MultiTypeAdapter? = null //用户Adapter
    private var mUserItems: ArrayList<RoomUserBean>? = null
    /**
     * Album grid data: mAlbumItems holds the current album product's assets sorted by their sort
     * field, and is refilled by updateProductView and getProductSuccess.
     */
    private var mAlbumAdapter: MultiTypeAdapter? = null //相册Adapter
    private var mAlbumItems: ArrayList<AssetBean>? = null

    /**
     * Product on screen. It starts as the room's default product, is replaced on
     * RoomProductSwitchEvent and refreshed by getProductSuccess, and its type decides the pano or
     * album branch in almost every method below.
     */
    private lateinit var mProduct: ProductBean
    internal lateinit var mRoom: RoomBean
    /**
     * The presenter's own entry, keyed by the room's liveId, which is also the id used for IM
     * login and as the TRTC userId; it is never put in mUsersList and only joins the speaker strip
     * while the mic is on and it is talking.
     */
    private lateinit var mHostUserBean: RoomUserBean

    /**
     * Room product list from getProductsSuccess; it is passed to uploadPlaybackData and stays null
     * until that call has returned.
     */
    private var mProducts: ArrayList<ProductBean>? = null
    private var mUserSigBean: UserSigBean? = null
    /**
     * TRTC shared instance; every use goes through ?. so after onDestroy sets it to null the calls
     * do nothing.
     */
    private var mTRTCCloud: TRTCCloud? = null

    companion object {
        /**
         * Item tags of the "more" grid sheet; TAG_HOST_SETTING's value 3 is also the index given
         * to showRedPoint and hideRedPoint in showNewControl.
         */
        const val TAG_SHARE = 0
        const val TAG_CONTENT_MANAGEMENT = 1
        const val TAG_MEMBER_MANAGEMENT = 2
        const val TAG_HOST_SETTING = 3

        /**
         * Status values passed to mPresenter.editRoomStatus and switched on in
         * editRoomStatusSuccess and editRoomStatusFailed.
         */
        const val ROOM_STATUS_START = 1 //房间进行中
        const val ROOM_STATUS_END = 2 //房间已结束

        /**
         * REQUEST_CODE_PRODUCT_CONTENT is matched in onActivityResult and PERMISSIONS_AUDIO in
         * onRequestPermissionsResult.
         */
        const val REQUEST_CODE_PRODUCT_CONTENT = 0
        const val PERMISSIONS_AUDIO = 1 //音频权限

        const val TIME_DELAY_MILLIS = 1000L
        /**
         * Delays in milliseconds for Handler posts: DELAY_MILLIS hides the mic, mark and
         * user-enter prompts, and PROMPT_DELAY_MILLIS is showPrompt's default.
         * NEW_CONTROL_PROMPT_DELAY_MILLIS is how long the take-over button is left before
         * mNewControlRunnable runs, and KRPANO_VIEW_DEACTIVE_TIME is the wait after pano
         * interaction ends.
         */
        const val DELAY_MILLIS = 2000L
        const val PROMPT_DELAY_MILLIS = 3000L
        const val NEW_CONTROL_PROMPT_DELAY_MILLIS = 10000L
        const val KRPANO_VIEW_DEACTIVE_TIME = 1000L
    }

    /**
     * Current pano scene id, -1 until known. It is set from the product's default scene, from
     * sceneChangedCallback and from received scene messages, and is sent in every load-product
     * message.
     */
    private var mSceneId = -1
    /**
     * Reset to 0 in initDefaultView and stamped as offsetTime on messages recorded in
     * ImMsgExt.imMsgList.
     */
    internal var mTime = 0
    /**
     * When true the room is in free mode: local pano and album actions are not sent and a marked
     * view is exited; only onHostSettings changes it.
     */
    internal var isFreeMode = false
    /**
     * True while the presenter touches the pano during a participant's control. It stops incoming
     * lookto commands from being applied and outgoing view changes from being sent, and
     * cancelAuthorizeView clears it.
     */
    internal var isPanoInteractive = false
    /**
     * Read from the intent. It chooses between uploading playback data and ending the room at once
     * when leaving, and playbackFailed turns it off.
     */
    private var isEnablePlayback = false
    private var mTimer: Timer? = null

    //IM参数
    internal var mSendImgMsgCount = 0

    /**
     * Last index from hotspotImgSwitchCallback, kept even when not sent so that sendPanoHotspotMsg
     * can replay it to a newcomer.
     */
    private var mShowHotspotImgIndex = 0

    /**
     * Throttle counters for the frequent hotspot-image and big-map move callbacks; see
     * bigMapChangedCallback for how one call in six passes.
     */
    private var mSendPanoHotspotMsgCount = 0
    private var mSendPanoMapMsgCount = 0

    //用户列表
    private var mUsersList = ArrayList<RoomUserBean>()

    /**
     * The set of talking users last sent through sendUserTalkMsg, compared in updateUsersView so
     * the message only goes out when the set changes.
     */
    private val mUserTalkListDelegate = lazy { RoomActivityUserTalkListInit() }
    private val mUserTalkList by mUserTalkListDelegate

    /**
     * Preview pager data, filled with the same sorted assets as mAlbumItems so a grid position
     * equals a pager position.
     */
    private val mImgPreviewItemsDelegate = lazy { RoomActivityImgPreviewItemsInit() }
    private val mImgPreviewItems by mImgPreviewItemsDelegate

    private val mImgPreviewAdapterDelegate = lazy { MultiTypeAdapter(mImgPreviewItems) }
    private val mImgPreviewAdapter by mImgPreviewAdapterDelegate

    private val mImgPreviewBinderDelegate = lazy { RoomActivityImgPreviewBinderInit(this)() }
    private val mImgPreviewBinder by mImgPreviewBinderDelegate

    private val mDefaultChatItemsDelegate = lazy { DefaultChatItemsFactory() }
    private val mDefaultChatItems by mDefaultChatItemsDelegate

    private val mDefaultChatAdapterDelegate = lazy { MultiTypeAdapter(mDefaultChatItems) }
    private val mDefaultChatAdapter by mDefaultChatAdapterDelegate

    private val mChatItemsDelegate = lazy { ChatItemsFactory() }
    private val mChatItems by mChatItemsDelegate

    private val mChatAdapterDelegate = lazy { MultiTypeAdapter(mChatItems) }
    private val mChatAdapter by mChatAdapterDelegate

    private val mHandlerDelegate = lazy { HandlerFactory() }
    private val mHandler by mHandlerDelegate

    /**
     * Added to the decor view's tree observer in initListener and removed in onDestroy.
     */
    private val mGlobalListenerDelegate = lazy { GlobalLayoutListenerFactory(this)() }
    private val mGlobalListener by mGlobalListenerDelegate

    private val mLoadingViewDelegate = lazy { createLoadingTip() }
    private val mLoadingView by mLoadingViewDelegate

    private val mPlaybackLoadingViewDelegate =
        lazy { createLoadingTip(getString(R.string.room_uploading_playback)) }
    private val mPlaybackLoadingView by mPlaybackLoadingViewDelegate

    private val mMoreBottomSheetDelegate = lazy { initMoreBottomSheet() }
    private val mMoreBottomSheet by mMoreBottomSheetDelegate

    /**
     * Built on first show with the room id and the product id current at that moment; later
     * product switches do not change these constructor arguments.
     */
    private val mProductsBottomSheetDelegate =
        lazy { RoomProductsDialogFragment(mRoom.id, mProduct.id) }
    private val mProductsBottomSheet by mProductsBottomSheetDelegate

    private val mMembersBottomSheetDelegate = lazy { RoomMembersDialogFragment(mUsersList) }
    internal val mMembersBottomSheet by mMembersBottomSheetDelegate

    /**
     * Built on first show with isFreeMode's value at that time; mUsersList is passed by reference.
     */
    private val mHostSettingsBottomSheetDelegate =
        lazy { RoomHostSettingsDialogFragment(isFreeMode, mUsersList) }
    internal val mHostSettingsBottomSheet by mHostSettingsBottomSheetDelegate


    /**
     * Id of the hotspot now open, or "" when none is open or a text link was opened; resent to
     * newcomers by sendPanoHotspotMsg.
     */
    private var mShowHotspotId = ""
    /**
     * Playback id from the room-start response, used for the upload and for getPlaybackComplete.
     */
    private var mPlaybackId = ""
    /**
     * Blank while the presenter holds control; otherwise the userId of the participant allowed to
     * drive the pano or album, whose messages alone checkRecvGroupMsg applies.
     */
    internal var mAuthorizeUserId = ""

    /**
     * Display name of the controlling participant, used in prompts and cleared whenever control is
     * taken back.
     */
    private var mAuthorIzeUserName = ""
    /**
     * Last krpano lookto command, sent or received.
     */
    internal var mLastKrLookToMsg = ""

    //全景操作模式，按房间保存，默认混合模式
    private val mOperationModeDelegate =
        lazy {
            // Kept per room under a key ending in the room id and read once on first use, so a
            // later change in Hawk is not seen by this instance; sendLoadMsg compares it with
            // DRAG_MODE.
            Hawk.get<String>(
                "KEY_PANO_OPERATION_MODE" + mRoom.id,
                PanoOperationMode.MIX_MODE.toString()
            )
        }
    private val mOperationMode by mOperationModeDelegate
    private val mMicRunnableDelegate = lazy { RoomActivityMicRunnableInit(this)() }
    private val mMicRunnable by mMicRunnableDelegate

    private val mMarkRunnableDelegate = lazy { RoomActivityMarkRunnableInit(this)() }
    private val mMarkRunnable by mMarkRunnableDelegate

    private val mAlbumMarkRunnableDelegate = lazy { AlbumMarkRunnableFactory(this)() }
    private val mAlbumMarkRunnable by mAlbumMarkRunnableDelegate

    //定时任务
    private val mTimerTask = RoomActivityTimerTask(this)

    private val mPromptRunnableDelegate = lazy { RoomActivityPromptRunnableInit(this)() }
    private val mPromptRunnable by mPromptRunnableDelegate

    private val mUserEnterRunnableDelegate = lazy { RoomActivityUserEnterRunnableInit(this)() }
    private val mUserEnterRunnable by mUserEnterRunnableDelegate

    private val mNewControlRunnableDelegate = lazy { RoomActivityNewControlRunnableInit(this)() }
    private val mNewControlRunnable by mNewControlRunnableDelegate

    private val mKrpanoInteractiveRunnableDelegate = lazy { RoomActivityKrpanoInteractiveRunnableInit(this)() }
    private val mKrpanoInteractiveRunnable by mKrpanoInteractiveRunnableDelegate
    /**
     * Kept so onDestroy removes exactly the listener added in initImListener.
     */
    private var mImMsgListener: V2TIMSimpleMsgListener? = null
    /**
     * Asset open full-screen in the album preview; null on the grid or for a pano product.
     * sendLoadMsg uses it to choose between the hide and show messages.
     */
    internal var mImgData: AssetBean? = null

    override fun initPresenter() {
        mPresenter = RoomPresenter()
        mPresenter.mView = this
    }

    override fun getPageName(): String {
        return getString(R.string.room_name)
    }

    /**
     * Must run before the others, since mRoom and mProduct are lateinit. The room comes from the
     * "key_room_info" extra by cast, and defaultProduct!! throws when the room has none.
     * ImMsgExt's shared group id, message list and time are reset so nothing from an earlier room
     * carries over.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        mRoom.let {
            ImMsgExt.groupId = it.liveId.toString()
            ImMsgExt.imMsgList.clear()
            ImMsgExt.time = 0
        }
        isEnablePlayback = intent.getBooleanExtra("key_is_enable_playback", false)
        mProduct = mRoom.defaultProduct!!
        findViewById<PanoPreviewView>(R.id.pano_view)?.apply {
            setPanoBean(mRoom.defaultProduct!!.pano)
        }
        // The presenter's strip entry uses the full avatar URL formed by prefixing URL_MEDIA_BASE,
        // the same form joinGroup sets as the IM face URL.
        mHostUserBean = RoomUserBean(
            mRoom.liveId.toString(),
            mRoom.presenter,
            "${Constants.URL_MEDIA_BASE}${UserUtil.getAvatar()}",
            false,
            true,
            System.currentTimeMillis()
        )
    }

    /**
     * Builds the static parts of the screen; the pano's full-screen content is pushed down by the
     * status bar height.
     */
    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initDefaultView()
        initUserRecyclerView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
        initChatList()
        findViewById<PanoPreviewView>(R.id.pano_view)?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(this))
    }

    private fun initDefaultView() {
        findViewById<TextView>(R.id.avatar_text)?.apply {
            // With no avatar, a text badge from the presenter name stands in for the image;
            // otherwise the image is loaded and the badge hidden.
            if (UserUtil.getAvatar().isBlank()) {
                text = mRoom.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                this@RoomActivity.findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)?.loadAvatar(UserUtil.getAvatar())
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.host_nickname_text)?.text = mRoom.presenter
        findViewById<TextView>(R.id.user_count_text)?.text = getString(R.string.room_user_count, 0)
        findViewById<TextView>(R.id.no_talk_text)?.visibility = View.VISIBLE
        findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(PanoViewMode.MODE_LIVE)
        // Resets the elapsed counter and its label to 0 with white text.
        mTime = 0
        findViewById<TextView>(R.id.time_text)?.text = getString(R.string.time, 0, 0)
        findViewById<TextView>(R.id.time_text)?.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_white))
        QMUIViewHelper.expendTouchArea(findViewById<TextView>(R.id.chat_more_text), dip(20))
        findViewById<TextView>(R.id.chat_edit_count_text)?.text = getString(R.string.room_chat_edit_length, 0)
        findViewById<EditText>(R.id.chat_edit)?.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        findViewById<EditText>(R.id.chat_edit)?.setSingleLine(false)
        // The recording indicator shows only when playback is enabled for this room.
        findViewById<LinearLayout>(R.id.rec_layout)?.visibility = (if (isEnablePlayback) View.VISIBLE else View.GONE)
    }

    private fun initUserRecyclerView() {
        mUserItems = arrayListOf()
        mUserAdapter = MultiTypeAdapter(mUserItems!!)
        // Tapping any speaker in the strip opens the same members sheet as the user count.
        mUserAdapter!!.register(
            RoomUserBean::class.java,
            RoomUserBinder {
                mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
            }
        )
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.user_recycler_view)?.adapter = mUserAdapter
    }

    private fun initAlbumAdapter() {
        mAlbumItems = arrayListOf()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems!!)
        // Taps are ignored while a participant holds control, so the album shown follows that
        // participant.
        mAlbumAdapter!!.register(AssetBean::class.java, LiveAlbumBinder { item, position ->
            if (mAuthorizeUserId.isBlank()) {
                mImgData = item
                // Opening the page already current fires no onPageSelected, so the show-image
                // message is sent here; in free mode or for a non-album product nothing is sent.
                if (findViewById<ViewPager2>(R.id.img_view_pager)?.currentItem == position && !isFreeMode && mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    sendShowImgMsg()
                }
                findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE
                findViewById<ViewPager2>(R.id.img_view_pager)?.setCurrentItem(position, false)
                findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
            }
        })
        // Three columns; GAP_HANDLING_NONE with no item animator leaves column rebalancing to
        // invalidateSpanAssignments in onScrollStateChanged.
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<RecyclerView>(R.id.album_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.album_recycler_view)?.itemAnimator = null
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addItemDecoration(
            StaggeredGridSpacingItemDecoration(
                dip(15), dip(15), dip(81), dip(15), 3
            )
        )
        findViewById<RecyclerView>(R.id.album_recycler_view)?.adapter = mAlbumAdapter
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While hosting and not handing over control, each scroll sends the offset as a
                // fraction of the range; offset 500 of range 2000 sends 0.25. A zero range
                // (nothing laid out) is skipped to avoid dividing by zero.
                if (!isFreeMode) {
                    val range = recyclerView.computeVerticalScrollRange()
                    if (range != 0 && mAuthorizeUserId.isBlank()) {
                        sendAlbumScrollMsg(
                            scale = recyclerView.computeVerticalScrollOffset().toFloat() / range.toFloat()
                        )
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // One slot per column, matching the span count 3.
                val first = IntArray(3)
                layoutManager.findFirstCompletelyVisibleItemPositions(first)
                // Re-balance the columns once scrolling stops near the top of the grid
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (first[0] == 1 || first[1] == 1 || first[2] == 1)) {
                    layoutManager.invalidateSpanAssignments()
                }
            }
        })
    }

    private fun initImgViewPagerAdapter() {
        // The pager's binder is registered on first access of the lazy adapter; the binder also
        // applies received image matrices via setMatrix.
        mImgPreviewAdapter.register(AssetBean::class.java, mImgPreviewBinder)
        findViewById<ViewPager2>(R.id.img_view_pager)?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        findViewById<ViewPager2>(R.id.img_view_pager)?.adapter = mImgPreviewAdapter
    }

    private fun initChatList() {
        // The default list only ever shows up to the last three messages (see updateChatList),
        // while chat_list holds the full history.
        mDefaultChatAdapter.register(
            LiveChatMsgBean::class.java,
            RoomDefaultChatBinder(mDefaultChatItems)
        )
        findViewById<NoTouchRecyclerView>(R.id.default_chat_list)?.adapter = mDefaultChatAdapter
        mChatAdapter.register(LiveChatMsgBean::class.java, RoomChatBinder())
        findViewById<RecyclerView>(R.id.chat_list)?.addItemDecoration(LinearSpacingItemDecoration(dip(10)))
        findViewById<RecyclerView>(R.id.chat_list)?.adapter = mChatAdapter
    }


    /**
     * 初始化监听器
     */
    override fun initListener() {
        // 关闭
        findViewById<ImageView>(R.id.close_img)?.onClick {
            // Goes through onBackPressedSupport so closing asks for confirmation like the back
            // key.
            onBackPressedSupport()
        }

        // 商品列表
        findViewById<ConstraintLayout>(R.id.product_layout)?.onClick {
            mProductsBottomSheet.show(supportFragmentManager, "tag_room_goods_dialog")
        }

        // 用户列表
        findViewById<TextView>(R.id.user_count_text)?.onClick {
            mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
        }

        // 已禁言
        findViewById<TextView>(R.id.no_talk_text)?.onClick {
            mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
        }

        // 主讲人设置面板
        findViewById<TextView>(R.id.host_text)?.onClick {
            mHostSettingsBottomSheet.show(supportFragmentManager, "tag_room_host_settings_dialog")
        }

        // 麦克风
        findViewById<AppCompatCheckBox>(R.id.mic_check)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                getDrawable(R.drawable.selector_room_mic)
            // Every toggle restores the selector background because onUserVoiceVolume replaces it
            // with level icons while the mic is on. Unchecking from showQuitError or
            // finishAndBackPlay also runs this listener and stops local audio.
            if (isChecked) {
                // 打开麦克风
                mTRTCCloud?.startLocalAudio()
            } else {
                // 关闭麦克风
                mTRTCCloud?.stopLocalAudio()
            }
            showMicPrompt(isChecked)
            mHostUserBean.isOpenMic = isChecked
            updateUsersView()
        }

        // 标记
        findViewById<AppCompatCheckBox>(R.id.mark_check)?.setOnCheckedChangeListener { _, isMark ->
            if (mProduct.type != EnumProductType.TYPE_ALBUM.type && !isFreeMode) {
                // 不是相册处理时
                if (!Hawk.contains("key_room_mark") || !Hawk.get(
                        "key_room_mark",
                        false
                    )
                ) {
                    // The explanation dialog is shown while the Hawk flag "key_room_mark" is
                    // absent or false.
                    showMarkVideoDialog()
                }
                // Mark mode is only entered or left for a hosted pano; the prompt then shows for
                // two seconds.
                if (isMark) {
                    findViewById<PanoPreviewView>(R.id.pano_view)?.enterMarkMode()
                } else {
                    findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
                }
                showMarkPrompt(isMark)
            } else {
                // 相册处理时
                if (isMark) {
                    // For an album or in free mode a checked state is undone at once, so the box
                    // never stays checked there.
                    findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                }
            }
        }
        findViewById<AppCompatCheckBox>(R.id.mark_check)?.onClick {
            // Runs on every tap. In album or free mode it shows why marking is blocked, without
            // restarting the timer if that prompt is already visible, hides any mic or mark
            // prompt, and hides the new prompt after two seconds.
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                    findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                }
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    findViewById<TextView>(R.id.mark_unclick_prompt_text).text =
                        getString(R.string.room_album_cannot_mark)
                } else {
                    findViewById<TextView>(R.id.mark_unclick_prompt_text).text =
                        getString(R.string.room_free_mode_cannot_mark)
                }
                if (findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) return@onClick
                if (findViewById<TextView>(R.id.mic_prompt_text).isShown) {
                    findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.GONE
                    mHandler.removeCallbacks(mMicRunnable)
                }
                if (findViewById<TextView>(R.id.mark_prompt_text).isShown) {
                    findViewById<TextView>(R.id.mark_prompt_text)?.visibility = View.GONE
                    mHandler.removeCallbacks(mMarkRunnable)
                }
                findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility = View.VISIBLE
                mHandler.removeCallbacks(mAlbumMarkRunnable)
                mHandler.postDelayed(mAlbumMarkRunnable, DELAY_MILLIS)
            }
        }

        // 更多
        findViewById<FrameLayout>(R.id.more_layout)?.onClick {
            mMoreBottomSheet.show()
        }

        // 相册列表返回
        findViewById<ConstraintLayout>(R.id.return_album_layout)?.onClick {
            backAlbumList()
        }

        // 滑动图片
        findViewById<ViewPager2>(R.id.img_view_pager)?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Swipes keep mImgData on the visible asset, and while hosting an album the image
                // is sent to participants.
                mImgData = mImgPreviewItems[position]
                if (!isFreeMode && mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    sendShowImgMsg()
                }
            }
        })
        findViewById<ScrollCloseLayout>(R.id.album_img_scl)
            ?.setScrollListener(object : ScrollCloseLayout.OnScrollListener {
                override fun onLayoutClosed() {
                    // Swipe-to-close of the preview returns to the grid just like the back arrow.
                    backAlbumList()
                }
            })

        // 聊天-查看更多消息
        findViewById<TextView>(R.id.chat_more_text)?.onClick {
            updateChatShowStatus(false)
        }

        // 聊天-点击
        findViewById<TextView>(R.id.chat_text)?.onClick {
            findViewById<PanoPreviewView>(R.id.pano_view)?.showSceneListView(false)
            findViewById<PanoPreviewView>(R.id.pano_view)?.showTextGroupView(false)
            // Tapping the chat hint closes the pano's scene and text-group lists and opens the
            // full list with the input box and keyboard.
            updateChatShowStatus(false, true)
        }

        // 聊天-关闭按钮
        findViewById<ImageView>(R.id.chat_close_img)?.onClick {
            updateChatShowStatus(true)
        }

        // 聊天-输入框
        findViewById<EditText>(R.id.chat_edit)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Shows the length and turns it red from 30 characters on; 29 stays gray, 30 turns
                // red.
                val editStr = findViewById<EditText>(R.id.chat_edit).text
                val length = editStr.length
                findViewById<TextView>(R.id.chat_edit_count_text)?.text =
                    getString(R.string.room_chat_edit_length, length)
                if (length >= 30) {
                    findViewById<TextView>(R.id.chat_edit_count_text)?.setTextColor(
                        ContextCompat.getColor(
                            this@RoomActivity, R.color.common_text_color_red
                        )
                    )

                } else {
                    findViewById<TextView>(R.id.chat_edit_count_text)?.setTextColor(
                        ContextCompat.getColor(
                            this@RoomActivity, R.color.common_text_color_gray
                        )
                    )

                }
            }

        })

        // 聊天-输入监听
        findViewById<EditText>(R.id.chat_edit)?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // On the send action, non-blank text is sent to the group, the box cleared, and
                // the message added to the local history. Returning true consumes every editor
                // action, not only send.
                val content = v.text.toString()
                if (!content.isBlank()) {
                    // 发送消息
                    val chatItemBean = LiveChatMsgBean(
                        mRoom.presenter,
                        content
                    )
                    sendChatMsg("", chatItemBean)
                    findViewById<EditText>(R.id.chat_edit)?.setText("")
                    mChatItems.add(chatItemBean)
                    updateChatList()
                }
            }
            return@setOnEditorActionListener true
        }
        // Registered here and removed in onDestroy with the same lazily made listener.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalListener)

        // 一键接管
        findViewById<Button>(R.id.new_control_btn)?.onClick {
            // The take-over button opens host settings and hides itself with its prompt.
            mHostSettingsBottomSheet.show(
                supportFragmentManager,
                "tag_room_host_settings_dialog"
            )
            showNewControl(false)
        }

        // 取消授权
        findViewById<TextView>(R.id.cancel_authorize_text)?.onClick(block = CancelControlClickListener(this))

        // 相册蒙层：拦截点击，不做处理
        findViewById<View>(R.id.album_mask_view)?.onClick {
        }
        // The pano, TRTC and IM listeners are attached after the views' own listeners.
        initWebViewListener()
        initTRTCListener()
        initImListener()
    }

    //region krpano webview

    private fun initWebViewListener() {
        // Most callbacks below return early in free mode or while a participant holds control, so
        // only the hosting presenter's own pano actions are sent. Callbacks flagged isLoadMsg were
        // triggered by applying a received message and are not sent again.
        findViewById<PanoPreviewView>(R.id.pano_view)?.setListener(object : PanoListener() {
            override fun sceneChangedCallback(
                sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean,
                isLoadMsg: Boolean
            ) {
                // The scene id is kept in every case so later load messages carry it.
                mSceneId = sceneBean.id
                if (!isFreeMode && !isLoadMsg) {
                    sendLoadProductMsg(productId = mProduct.id, sceneId = mSceneId.toString())
                }
            }

            override fun krpReadyCallback() {
                //只有在任一页面数据加载成功之后才开启按钮可点击，保证PanoView操作成功
                findViewById<AppCompatCheckBox>(R.id.mark_check)?.isClickable = true


                // The mark box only becomes clickable once krpano is ready; then the operation
                // mode from Hawk is applied and a pano product's default scene loaded.
                findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetToPresenter()
                //是否可以进行缩放
                findViewById<PanoPreviewView>(R.id.pano_view)?.setOperationMode(mOperationMode)


                if (mProduct.type == EnumProductType.TYPE_PANO.type) {
                    //全景
                    findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(mProduct.pano.getDefaultSceneId())
                }

            }

            override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
                // While the presenter touches the view during a participant's control,
                // isPanoInteractive stops the move being sent. Angles 10.5, -3 and 90 are sent as
                // "lookto(10.5, -3.0, 90.0)".
                if (isFreeMode) return
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) return
                if (mAuthorizeUserId.isNotBlank()) return
                if (isPanoInteractive) return
                mLastKrLookToMsg = "lookto($hlookat, $vlookat, $fov)"
                sendPanoKrpanoActionMsg(
                    payload = arrayListOf(mLastKrLookToMsg)
                )
            }

            override fun krpSendCommandCallback(command: String) {
                if (isFreeMode) return
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) return
                // The command is JSON of RoomImMsgBean, stamped with mTime, sent straight to the
                // live group with priority 1 and no callback, and recorded in ImMsgExt.imMsgList
                // like received messages.
                val roomIMBean = Gson().fromJson(command, RoomImMsgBean::class.java)
                roomIMBean.offsetTime = mTime
                V2TIMManager.getInstance().sendGroupTextMessage(
                    Gson().toJson(roomIMBean),
                    mRoom.liveId.toString(),
                    1,
                    null
                )

                ImMsgExt.imMsgList.add(roomIMBean)
            }

            override fun mapStatusCallback(isShow: Boolean) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                // Small-map open or close is sent only while hosting without a controller.
                sendPanoMapStatusMsg(isShow = isShow)

            }

            override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
                // An open big map hides the content layer and collapses the chat. Closing is
                // always sent unless flagged isLoadMsg, but opening only while hosting without a
                // controller.
                findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = if (isShow) {
                    updateChatShowStatus(true)
                    View.GONE
                } else View.VISIBLE
                if (isLoadMsg) return
                if (isShow) {
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    sendPanoBigMapStatusMsg(isShow = isShow)
                } else {
                    sendPanoBigMapStatusMsg(isShow = isShow)

                }

            }

            override fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float) {
                // Sends one call in six: counts 0 to 4 give 0 when divided by 5, so the count is
                // raised and the call dropped. At 5 the quotient is 1, the count resets and the
                // move goes out.
                if ((mSendPanoMapMsgCount / 5) == 0) {
                    mSendPanoMapMsgCount++
                    return
                }
                mSendPanoMapMsgCount = 0

                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoBigMapMoveMsg(
                    jsonStr = Gson().toJson(ImgMatrixBean(rx, ry, rw, rh))
                )
            }

            override fun hotspotStatusCallback(
                isShow: Boolean,
                type: Int?,
                hotspotID: String?,
                isLoadMsg: Boolean
            ) {
                //用户操作
                mShowHotspotId = hotspotID ?: ""
                when {
                    isShow -> {
                        findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
                        updateChatShowStatus(true)
                        when (type) {
                            EnumPanoHotspotType.TYPE_LINK.type, EnumPanoHotspotType.TYPE_VIDEO.type,
                            EnumPanoHotspotType.TYPE_TEXT.type, EnumPanoHotspotType.TYPE_ARTICLE.type,
                            EnumPanoHotspotType.TYPE_AUDIO.type
                            -> {
                                if (isFreeMode) return
                                if (mAuthorizeUserId.isNotBlank()) return
                                if (isLoadMsg) return
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.room_is_free_by_user))
                            }
                        }
                    }
                    else -> {
                        findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE
                    }
                }
                if (isLoadMsg) return
                if (isShow) {
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    sendPanoHotspotStatusMsg(hotspotId = mShowHotspotId, isShow = isShow)
                } else {
                    sendPanoHotspotStatusMsg(hotspotId = mShowHotspotId, isShow = isShow)
                }
            }

            override fun hotspotImgSwitchCallback(imgIndex: Int) {
                // The index is kept before the guards so a newcomer still gets it later.
                mShowHotspotImgIndex = imgIndex
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoHotspotImgSwitchMsg(index = imgIndex)

            }

            override fun hotspotImgChangedCallback(jsonStr: String) {
                // Same one-in-six throttle as bigMapChangedCallback, with its own counter.
                if ((mSendPanoHotspotMsgCount / 5) == 0) {
                    mSendPanoHotspotMsgCount++
                    return
                }
                mSendPanoHotspotMsgCount = 0

                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoHotspotImgMoveMsg(
                    jsonStr = jsonStr
                )
            }

            override fun sceneListStatusCallback(isShow: Boolean) {
                // The chat layer is hidden while the scene list is open, as it is for the
                // text-group list below.
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.VISIBLE
                }
            }

            override fun textGroupListStatusCallback(isShow: Boolean) {
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.VISIBLE
                }
            }

            override fun switchTextGroup(groupID: String) {
                // Unlike most callbacks this one is sent while a participant holds control; only
                // free mode stops it.
                if (isFreeMode) return
                sendShowTextGroupMsg(groupId = groupID)

            }

            override fun textLinkStatusCallback(isShow: Boolean, link: String) {
                // A text link clears mShowHotspotId. Opening one while hosting shows the prompt
                // and sends the link; closing sends a hotspot-hidden status.
                mShowHotspotId = ""
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
                    updateChatShowStatus(true)
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.room_is_free_by_user))
                    sendShowTextLinkMsg(link = link)
                } else {
                    findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE

                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    sendPanoHotspotStatusMsg(isShow = false)
                }

            }

            override fun krpImageGroupChangeCallback(hotspotId: String, index: Int) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return

                sendPanoSwitchImgGroupMsg(hotspotId = hotspotId, index = index)
            }

            override fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return

                sendPanoToggleEmbedVideoMsg(hotspotId = hotspotId, status = status)
            }

            override fun krpUserInteractiveCallback() {
                // Only tracked while a participant holds control; cancelling the pending runnable
                // keeps the flag set while touching goes on.
                if (isFreeMode) return
                if (mAuthorizeUserId.isBlank()) return
                isPanoInteractive = true
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
            }

            override fun krpUserDeactiveCallback() {
                // Ending the touch schedules mKrpanoInteractiveRunnable after
                // KRPANO_VIEW_DEACTIVE_TIME, replacing any one already pending.
                if (isFreeMode) return
                if (mAuthorizeUserId.isBlank()) return
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                mHandler.postDelayed(mKrpanoInteractiveRunnable, KRPANO_VIEW_DEACTIVE_TIME)
            }

            override fun krpSetMoveForceCallback(hSpeed: Float, vSpeed: Float) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoMoveForceMsg(hSpeed = hSpeed, vSpeed = vSpeed)

            }

            override fun mixOperationPromptCallback(msg: String) {
                // Mixed-mode hints use a one-second prompt instead of the three-second default.
                showPrompt(msg, 1000)
            }
        })
    }

    /**准备音视频监听*/
    private fun initTRTCListener() {
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                // Any SDK error goes to the quit dialog.
                showQuitError("error ${errCode} ${errMsg}")
            }

            override fun onEnterRoom(result: Long) {
                // The code treats a positive result as success. Success marks the room started and
                // checks the mic box, whose listener starts local audio; otherwise the room is
                // left through the quit dialog.
                if (result > 0) {
                    mPresenter.editRoomStatus(mRoom.id, ROOM_STATUS_START, enablePlayback = isEnablePlayback)
                    findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked = true
                } else {
                    showQuitError(getString(R.string.room_init_room_error))
                }
            }

            override fun onRemoteUserEnterRoom(userId: String?) {
                // Joining users are looked up by IM profile and added through updateUsersData.
                userId?.let {
                    getGroupMemberInfo(userId)
                }
            }

            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                // A leaving user is removed by id; the empty list means no profiles are added.
                userId?.let {
                    updateUsersData(false, it, listOf())
                }
            }

            override fun onUserVoiceVolume(
                userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?,
                totalVolume: Int
            ) {
                // Runs on each volume report, about once a second as set in enterRoom. An entry
                // with the room's liveId is the presenter; others are matched in mUsersList,
                // unknown ids are skipped.
                userVolumes?.forEach { it ->
                    if (it.userId == mRoom.liveId.toString()) {
                        // Talking means volume of at least 10 with the mic open. With the mic
                        // checked, volume 30 counts as talking and shows ic_room_mic_on_10, while
                        // volume exactly 10 counts as talking but keeps the base icon.
                        mHostUserBean.isUserTalk = it.volume >= 10 && mHostUserBean.isOpenMic
                        if (findViewById<AppCompatCheckBox>(R.id.mic_check).isChecked) {
                            if (it.volume <= 10) {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on)
                            } else if (it.volume <= 50) {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on_10)
                            } else {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on_50)
                            }
                        }
                    } else {
                        getSameUserBean(it.userId)?.let { u ->
                            u.isUserTalk = it.volume >= 10 && u.isOpenMic
                        }
                    }
                }
                updateUsersView()
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                // Only known users are updated, and losing audio also clears talking at once
                // without waiting for the next volume report.
                userId?.let {
                    getSameUserBean(it)?.let { u ->
                        u.isOpenMic = available
                        if (!available) {
                            u.isUserTalk = false
                        }
                        updateUsersView()
                        //更新管理菜单里的权限
                        EventBus.getDefault().post(RefreshRoomMembersManagmentEvent())
                    }
                }
            }

            override fun onConnectionLost() { //连接断开
                val toast = Toast.makeText(this@RoomActivity, "服务器断开连接", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onTryToReconnect() { //正在重连
                val toast =
                        Toast.makeText(this@RoomActivity, "服务器断开连接,正在尝试重连", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onConnectionRecovery() { //重连上来
                val toast = Toast.makeText(this@RoomActivity, "服务器恢复连接", Toast.LENGTH_SHORT)
                toast.show()
            }
        })

    }


    /**准备聊天监听*/
    private fun initImListener() {
        mImMsgListener = object : V2TIMSimpleMsgListener() {
            override fun onRecvGroupTextMessage(
                msgID: String?,
                groupID: String?,
                sender: V2TIMGroupMemberInfo?,
                text: String?
            ) {
                // Messages from other groups are dropped; a null sender or text is ignored.
                if (groupID != mRoom.liveId.toString()) return
                if (sender != null && text != null) {
                    checkRecvGroupMsg(sender.userID, text)
                }
            }
        }
        V2TIMManager.getInstance().addSimpleMsgListener(mImMsgListener)
    }

    override fun loadData() {
        // The pano starts loading at once, while the IM and TRTC chain waits for the record-audio
        // permission.
        findViewById<PanoPreviewView>(R.id.pano_view)?.initLoad()
        updateProductView()
        if (hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))) {
            mPresenter.getUserSig(mRoom.liveId.toString())
        } else {
            requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_AUDIO)
        }
    }


    private fun updateProductView() {
        findViewById<TextView>(R.id.product_name_text)?.text = mProduct.name
        // Switching product closes any open preview image.
        mImgData = null
        if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
            //相册
            findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.GONE
            // For an album the pano is hidden, its hotspot closed and a hidden status sent, and
            // any mark mode is left since marking is blocked for albums.
            findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot()
            sendPanoHotspotStatusMsg(isShow = false)
            findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.VISIBLE
            findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
            //相册的情况需要判断定位是否开启，是的话关闭定位
            if (findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            }
            //更新列表数据
            mAlbumItems!!.clear()
            // Grid and pager get the same sort order so positions line up.
            mAlbumItems!!.addAll(mProduct.assets.sortedBy { it.sort })
            // Shows the empty placeholder only for an album with no assets.
            findViewById<ImageView>(R.id.img_album_empty)?.visibility =
                    if (mAlbumItems!!.isEmpty()) View.VISIBLE else View.GONE
            mAlbumAdapter!!.notifyDataSetChanged()
            //更新图片预览
            mImgPreviewItems.clear()
            mImgPreviewItems.addAll(mProduct.assets.sortedBy { it.sort })
            mImgPreviewAdapter.notifyDataSetChanged()
        } else {
            // For a pano the scene id resets to the default scene; the scene itself is loaded by
            // the caller or by krpReadyCallback.
            mSceneId = mProduct.pano.getDefaultSceneId()
            findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.GONE
            findViewById<PanoPreviewView>(R.id.pano_view)?.setPanoBean(mProduct.pano)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_AUDIO) {
            //录音权限
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Denied or empty results (such as a cancelled request) end the room through the
                // quit dialog.
                mPresenter.getUserSig(mRoom.liveId.toString())
            } else {
                showQuitError(getString(R.string.room_permission_error_text))
            }
        }
    }


    /**获取到TrtcSig，开始登录*/
    override fun getUserSigSuccess(userSigBean: UserSigBean) {
        // Stores the signature that loginIm and enterRoom both need; the product list is fetched
        // alongside the IM login.
        mUserSigBean = userSigBean
        showLoading()
        loginIm()
        //获取多组件事物数据
        mPresenter.getProducts(mRoom.id)
    }

    override fun editRoomStatusSuccess(status: Int?, roomPlaybackBean: RoomPlaybackBean) {
        // A reply that lands after finishing only asks the room list to refresh. This is the path
        // when finishAndBackPlay ends the room without playback.
        if (isFinishing) {
            EventBus.getDefault().post(RefreshRoomListEvent())
            return
        }
        status?.let {
            when (status) {
                //开始上课
                ROOM_STATUS_START -> {
                    // Room start: keeps the playback id, replaces any running timer, and sends the
                    // enter messages to everyone with an empty user id.
                    roomPlaybackBean.playbackId?.let {
                        mPlaybackId = it
                    }
                    if (mTimer != null) {
                        mTimer?.cancel()
                    }
                    mTimer = null
                    mTimer = Timer()
                    mTimer?.schedule(mTimerTask, 1000, 1000)
                    //发送主动进来的消息
                    sendUserEnterMsg("")
                }
                //下课成功，发送刷新列表的信息
                ROOM_STATUS_END -> {
                    // Room end: with playback, completion polling starts from a zeroed count; the
                    // room list is told to refresh either way.
                    if (isEnablePlayback) {
                        mPresenter.mPlaybackCompleteCount = 0
                        mPresenter.getPlaybackComplete(mPlaybackId)
                    }
                    EventBus.getDefault().post(RefreshRoomListEvent())
                }
            }
        }
    }

    override fun editRoomStatusFailed(status: Int, errorMsg: String) {
        when (status) {
            ROOM_STATUS_START -> showQuitError(errorMsg)
            // A failed end with playback goes to playbackFailed, which turns playback off before
            // retrying the end, so a second failure is not routed here again.
            ROOM_STATUS_END -> if (isEnablePlayback) playbackFailed(errorMsg)
            else -> {
            }
        }
    }

    override fun getProductSuccess(productBean: ProductBean) {
        // Only applied when the reply matches the product still shown and that product is an
        // album; other replies are ignored.
        if (mProduct.id == productBean.id) {
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                mProduct = productBean

                mAlbumItems!!.clear()
                mAlbumItems!!.addAll(mProduct.assets.sortedBy { it.sort })
                findViewById<ImageView>(R.id.img_album_empty)?.visibility = if (mAlbumItems!!.isEmpty()) View.VISIBLE else View.GONE
                mAlbumAdapter!!.notifyDataSetChanged()

                mImgPreviewItems.clear()
                mImgPreviewItems.addAll(mProduct.assets.sortedBy { it.sort })
                mImgPreviewAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {
        mProducts = result
    }

    override fun playbackFailed(msg: String) {
        // Playback is turned off, the room is ended without it, and the dialog finishes the
        // activity.
        isEnablePlayback = false
        mPresenter.editRoomStatus(mRoom.id, ROOM_STATUS_END, 0)
        showOneActionDialog(getString(R.string.room_playback_failed), msg) {
            finish()
        }
    }

    override fun uploadPlaybackSuccess(key: String) {
        // After the upload the room is ended with the playback id and data key;
        // editRoomStatusSuccess then starts completion polling.
        mPresenter.editRoomStatus(mRoom.id, ROOM_STATUS_END, 0, playbackId = mPlaybackId, playbackDataKey = key)
    }

    override fun getPlaybackCompleteSuccess() {
        // The confirm button goes back to the room list; the other opens the playback manager for
        // this room before finishing.
        showTwoActionDialog(getString(R.string.room_playback_upload_success), positiveText = getString(R.string.room_back_to_room_list), negativeText = getString(
            R.string.room_enter_manager_page
        ), onConfirmListener = {
            finish()
        }, onCancelListener = {
            startActivity<PlayBackManagerActiviiy>("key_room_id" to mRoom.id, "key_room_info" to mRoom)
            finish()
        })
    }

    override fun shareRoomInfoSuccess(room: RoomBean) {
        mRoom = room
    }

    private fun loginIm() {
        // Logs into IM with the room's liveId as the user id; success continues to joinGroup,
        // failure to the quit dialog.
        V2TIMManager.getInstance().login(
            mRoom.liveId.toString(), mUserSigBean?.userSig,
            object : V2TIMCallback {
                override fun onSuccess() {
                    joinGroup()
                }

                override fun onError(code: Int, desc: String?) {
                    showQuitError("error $code $desc")
                }
            })
    }

    private fun joinGroup() {
        // Sets the IM nickname and full avatar URL; JoinGroupCallback receives the result.
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply {
            setNickname(mRoom.presenter)
            faceUrl = "${Constants.URL_MEDIA_BASE}${UserUtil.getAvatar()}"
        }, JoinGroupCallback(this@RoomActivity))
    }

    internal fun enterRoom() {
        // Joins TRTC as anchor with the room's liveId as both user id and numeric room id, using
        // the same signature as IM.
        val params: TRTCCloudDef.TRTCParams = TRTCCloudDef.TRTCParams().apply {
            sdkAppId = Constants.TX_APP_ID
            userId = mRoom.liveId.toString()
            roomId = mRoom.liveId
            userSig = mUserSigBean?.userSig
            role = TRTCCloudDef.TRTCRoleAnchor
        }
        // A 1000 ms volume interval drives onUserVoiceVolume; audio plays through the speaker.
        mTRTCCloud?.enableAudioVolumeEvaluation(1000)
        mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        mTRTCCloud?.enterRoom(params, 2)
    }

    private fun getGroupMemberInfo(userId: String, isOpenMic: Boolean = false) {
        // Lookup failures are ignored, so such a user never appears in the list. isOpenMic becomes
        // the new entry's isUserTalk.
        V2TIMManager.getInstance().getUsersInfo(listOf(userId),
            object : V2TIMValueCallback<List<V2TIMUserFullInfo?>> {
                override fun onSuccess(p0: List<V2TIMUserFullInfo?>?) {
                    if (p0?.isNotEmpty() == true) {
                        updateUsersData(list = p0, isOpenMic = isOpenMic)
                    }
                }

                override fun onError(code: Int, desc: String?) {

                }
            })
    }

    /**
     * Adds profiles or removes one user by id, then refreshes the strip and count and sends the
     * user list. It reports the member count to the server and asks open sheets to refresh.
     */
    private fun updateUsersData(
        isAdd: Boolean = true,
        userId: String = "",
        list: List<V2TIMUserFullInfo?>,
        isOpenMic: Boolean = false
    ) {
        if (isAdd) {
            // The sound plays once per call, and the enter line shows for every profile even if
            // that user was already listed.
            playUserEnterAudio()
            list.forEach { info ->
                info?.run {
                    val b = RoomUserBean(
                        this.userID,
                        this.nickName,
                        this.faceUrl,
                        isUserTalk = isOpenMic,
                        enterTime = System.currentTimeMillis()
                    )
                    addUserEnterView(nickname = this.nickName)
                    // Users already in mUsersList are not added twice.
                    if (this@RoomActivity.getSameUserBean(this.userID) == null) {
                        this@RoomActivity.mUsersList.add(b)
                    }
                }
            }
        } else {
            this@RoomActivity.getSameUserBean(userId, true)
            //退出了被授权的用户，直接回收授权回来
            if (mAuthorizeUserId == userId) {
                // If the controlling participant left, control returns to the presenter and a
                // prompt is sent.
                onAuthorize(RoomAuthorizeEvent("", "", true))
            }
        }
        updateUsersView()
        // The label stops at 999; 1200 users show as 999.
        findViewById<TextView>(R.id.user_count_text)?.text =
            if (mUsersList.size >= 999) getString(
                R.string.room_user_count,
                999
            ) else getString(R.string.room_user_count, mUsersList.size)
        sendUsersMsg(list = mUsersList)
        mPresenter.editRoomStatus(mRoom.id, memberCount = mUsersList.size)
        EventBus.getDefault().post(RefreshRoomMembersManagmentEvent())
        if (this@RoomActivity.mHostSettingsBottomSheet.isSupportVisible) {
            EventBus.getDefault().post(RefreshRoomHostManageEvent())
        }
    }

    private fun getSameUserBean(userId: String, isMoved: Boolean = false): RoomUserBean? {
        // Returning from inside forEach ends the loop right after remove, so the list is not
        // iterated after being changed. With isMoved a match is removed and null returned, the
        // same as no match.
        synchronized(this@RoomActivity.mUsersList) {
            this@RoomActivity.mUsersList.forEach { b ->
                if (b.userId == userId) {
                    return if (isMoved) {
                        this@RoomActivity.mUsersList.remove(b)
                        null
                    } else b
                }
            }
        }
        return null
    }

    private fun updateUsersView() {
        // Sorts mUsersList in RoomUserBean's natural order, then rebuilds the strip: the presenter
        // first, only while the mic is checked and talking, then talking users in list order until
        // three are shown.
        mUsersList.sort()
        mUserItems!!.clear()
        val users: MutableMap<String, RoomUserBean> = HashMap()
        if (findViewById<AppCompatCheckBox>(R.id.mic_check).isChecked) {
            if (mHostUserBean.isUserTalk) {
                mUserItems!!.add(mHostUserBean)
                users[mHostUserBean.userId] = mHostUserBean
            }
        }
        mUsersList.forEach { userBean ->
            if (userBean.isUserTalk) {
                if (mUserItems!!.size < 3) {
                    mUserItems!!.add(userBean)
                }
                // The map collects every talker by userId, including ones beyond the three shown.
                users[userBean.userId] = userBean
            }
        }
        mUserAdapter!!.notifyDataSetChanged()
        findViewById<TextView>(R.id.no_talk_text)?.visibility = if (mUserItems!!.isEmpty()) View.VISIBLE else View.GONE

        // Sends only when the talking set changed: a different size or a member not in
        // mUserTalkList by equals.
        if (users.size != this@RoomActivity.mUserTalkList.size || users.values.any {
                !this@RoomActivity.mUserTalkList.contains(it)
            }) {
            mUserTalkList.clear()
            mUserTalkList.addAll(users.values)
            sendUserTalkMsg(list = mUserTalkList)
        }
    }


    private fun updateChatList() {
        mChatAdapter.notifyDataSetChanged()
        // The full list scrolls to the newest message when there is one.
        if (mChatItems.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)
        }

        mDefaultChatItems.clear()
        // The default list holds the last three in time order: for A, B, C, D, E the reversed list
        // is E, D, C, B, A and items 2, 1, 0 give C, D, E.
        if (mChatItems.size <= 3) {
            mDefaultChatItems.addAll(mChatItems)
        } else {
            val items = mChatItems.reversed()
            mDefaultChatItems.add(0, items[2])
            mDefaultChatItems.add(1, items[1])
            mDefaultChatItems.add(2, items[0])
        }
        mDefaultChatAdapter.notifyDataSetChanged()
        // The "more" link shows once three messages are in the default list.
        findViewById<TextView>(R.id.chat_more_text)?.visibility =
            if (mDefaultChatItems.size < 3) View.GONE else View.VISIBLE
    }

    internal fun updateChatShowStatus(
        isShowDefault: Boolean = true,
        isShowEdit: Boolean = false
    ) {
        // Three states: default preview only (keyboard hidden, pano buttons shown); full list
        // without input; full list with input and keyboard. Pano buttons are hidden whenever the
        // full list is open.
        if (isShowDefault) {
            findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
            findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()

            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(true)
            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(true)
        } else {
            findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.VISIBLE
            // Scrolls to the newest message; with no messages the position is -1.
            findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)

            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)

            if (isShowEdit) {
                findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.VISIBLE
                findViewById<EditText>(R.id.chat_edit)?.showKeyboard()
            } else {
                findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
                findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()
            }
        }
    }


    /**
     * Reads the JSON text into a RoomImMsgBean and routes it by type and action. Any exception,
     * such as a missing payload array or bad JSON, is caught and printed, so the message is
     * dropped.
     */
    private fun checkRecvGroupMsg(userId: String, imMessage: String) {
        try {
            val jsonObject = JSONObject(imMessage)
            val list = arrayListOf<Any>()
            val payloadObject = jsonObject.optJSONArray("payload")

            for (i in 0 until payloadObject.length()) {
                list.add(payloadObject[i])
            }

            val roomImMsgBean = RoomImMsgBean(
                jsonObject.optInt("type"),
                jsonObject.optInt("action"),
                jsonObject.optString("to"),
                list
            )

            // Type 0 covers room control, type 1 pano operations and type 2 album operations;
            // other types do nothing.
            when (roomImMsgBean.type) {
                0 -> {
                    when (roomImMsgBean.action) {

                        //跳转某个场景
                        0 -> {
                            // Scene changes only come from the controlling participant. Payload
                            // ["12", "34"] with pano product 12 on scene 30 loads scene 34 and
                            // records the message. A missing second entry gives -1, and an
                            // unparsable one gives null, which also loads scene -1.
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // payload[0]: product id, payload[1] (optional): scene id
                                val toProductId = roomImMsgBean.payload[0].toString().toInt()
                                val targetSceneId =
                                    if (roomImMsgBean.payload.size > 1) roomImMsgBean.payload[1].toString().toIntOrNull() else -1
                                if (mProduct.id == toProductId
                                    && mProduct.type == EnumProductType.TYPE_PANO.type
                                ) {
                                    if (targetSceneId == null || mSceneId != targetSceneId) {
                                        mSceneId = targetSceneId ?: -1
                                        findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(
                                            mSceneId,
                                            true
                                        )
                                        ImMsgExt.imMsgList.add(roomImMsgBean)
                                    }
                                }
                            }
                        }

                        //欢迎加入
                        2 -> {
                            // A welcome request replays the room state to its sender alone.
                            sendUserEnterMsg(userId)
                        }

                        // Chat from anyone, not only the controller, is added to the history.
                        15 -> {
                            (Gson().fromJson(
                                roomImMsgBean.payload[0].toString(),
                                LiveChatMsgBean::class.java
                            ) as LiveChatMsgBean).apply {
                                mChatItems.add(this)
                                updateChatList()
                            }
                        }

                        // text hotspot
                        17 -> {
                            // Shows the hotspot from the payload's hotspot data only when the
                            // controlling participant sent it.
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                    null,
                                    roomImMsgBean.payload[0].toString(),
                                    isLoadMsg = true
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        // a user applies for authorization
                        18 -> {
                            // Flags the applicant, if listed, with the time of the request, then
                            // shows the take-over prompt.
                            getSameUserBean(userId)?.apply {
                                this.isNewAuthorizeApply = true
                                this.authorizeApplyTime = System.currentTimeMillis()
                            }
                            showNewControl(true)
                        }

                        //取消授权
                        20 -> {
                            // Control given up by the participant: state and view are reset
                            // without sending a cancel message, but the prompt still goes out.
                            cancelAuthorize(false)
                            if (mHostSettingsBottomSheet.isSupportVisible) {
                                EventBus.getDefault().post(RefreshRoomHostManageEvent())
                            }
                        }

                    }
                }

                // pano view operations
                1 -> {
                    when (roomImMsgBean.action) {

                        //发送列表
                        0 -> {
                            // A request from any participant gets the current load state back to
                            // that sender.
                            sendLoadMsg(userId)
                        }

                        1 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // The command is recorded even while the presenter is touching the
                                // view, but only applied when not.
                                mLastKrLookToMsg = roomImMsgBean.payload[0].toString()
                                roomImMsgBean.offsetTime = mTime
                                ImMsgExt.imMsgList.add(roomImMsgBean)

                                if (isPanoInteractive) return
                                findViewById<PanoPreviewView>(R.id.pano_view)?.callKrpano(mLastKrLookToMsg)
                            }
                        }

                        //操作地图
                        3 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // Actions 3 to 6 open or close the small and big maps for the
                                // controlling participant and record the message.
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showMap()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        4 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideMap()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        5 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showBigMap(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        6 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideBigMap(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        7 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // Map rectangle as fractions; missing keys default to 0 for
                                // position and 1 for size, which is the whole map.
                                val jsonObject = JSONObject(roomImMsgBean.payload[0].toString())
                                val rX = jsonObject.optDouble("rX", 0.0).toFloat()
                                val rY = jsonObject.optDouble("rY", 0.0).toFloat()
                                val rW = jsonObject.optDouble("rW", 1.0).toFloat()
                                val rH = jsonObject.optDouble("rH", 1.0).toFloat()
                                findViewById<PanoPreviewView>(R.id.pano_view)?.setMapScale(rX, rY, rW, rH)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        //跳转某个热点
                        8 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // Opens the hotspot named by payload[0] without a close button.
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                    mProduct.pano?.getHotspotData(roomImMsgBean.payload[0].toString()),
                                    isShowCloseBtn = false,
                                    isLoadMsg = true
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        9 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        10 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // An unparsable index becomes -1.
                                findViewById<PanoPreviewView>(R.id.pano_view)?.switchHotspotImg(
                                    roomImMsgBean.payload[0].toString().toIntOrNull() ?: -1
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        11 -> {
                            // Same rectangle parsing as action 7, applied to the hotspot image.
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                val jsonObject =
                                    JSONObject(roomImMsgBean.payload[0].toString())
                                val rX = jsonObject.optDouble("rX", 0.0).toFloat()
                                val rY = jsonObject.optDouble("rY", 0.0).toFloat()
                                val rW = jsonObject.optDouble("rW", 1.0).toFloat()
                                val rH = jsonObject.optDouble("rH", 1.0).toFloat()

                                findViewById<PanoPreviewView>(R.id.pano_view)?.setHotspotImgMatrix(
                                    ImgMatrixBean(rX, rY, rW, rH)
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        16 -> {
                            // payload[1] must parse as an Int; otherwise the whole message is
                            // dropped by the catch.
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.toNextImageGroup(
                                    roomImMsgBean.payload[0].toString(),
                                    roomImMsgBean.payload[1].toString().toInt()
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        17 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // payload[1] becomes true only for the text "true" in any case;
                                // any other text is false.
                                findViewById<PanoPreviewView>(R.id.pano_view)?.toggleEmbedVideo(
                                    roomImMsgBean.payload[0].toString(),
                                    roomImMsgBean.payload[1].toString().toBoolean()
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }
                    }

                }

                // album and image preview operations
                2 -> {
                    // Album messages are only applied from the controlling participant.
                    if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {

                        when (roomImMsgBean.action) {

                            //显示图片
                            0 -> {
                                run breaking@{
                                    // Matches the asset whose relative url is inside the full URL
                                    // in payload[0]. Showing the asset already open returns
                                    // without recording; a found asset opens in the pager. With no
                                    // match the message is still recorded.
                                    mImgPreviewItems.forEachIndexed { index, it ->
                                        if (list[0].toString().contains(it.url)) {
                                            if (mImgData?.id == it.id) return@breaking

                                            mImgData = mImgPreviewItems[index]
                                            findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE

                                            findViewById<ViewPager2>(R.id.img_view_pager)?.setCurrentItem(
                                                index, false
                                            )
                                            findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
                                            ImMsgExt.imMsgList.add(roomImMsgBean)
                                            return@breaking
                                        }
                                    }
                                    ImMsgExt.imMsgList.add(roomImMsgBean)
                                }
                            }

                            //图片全屏隐藏(销毁大图)
                            1 -> {
                                // Closes the preview and returns to the grid; backAlbumList sends
                                // nothing here because a participant holds control.
                                mImgData = null
                                backAlbumList()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }

                            //图片矩阵移动
                            2 -> {
                                // Image matrix with the same defaults as the map rectangle,
                                // applied by the pager binder.
                                val jsonObject =
                                    JSONObject(list[0].toString())

                                val imgMatrixBean = ImgMatrixBean(
                                    jsonObject.optDouble("rX", 0.0).toFloat(),
                                    jsonObject.optDouble("rY", 0.0).toFloat(),
                                    jsonObject.optDouble("rW", 1.0).toFloat(),
                                    jsonObject.optDouble("rH", 1.0).toFloat()
                                )

                                mImgPreviewBinder.setMatrix(imgMatrixBean, this@RoomActivity)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }

                            // payload[0] is the scroll position as a fraction of the album list's scroll range
                            3 -> {
                                // Converts the sender's fraction to local pixels: 0.25 against a
                                // local range of 4000 at offset 300 scrolls by 1000 - 300 = 700.
                                val process =
                                    (list[0].toString().toDoubleOrNull() ?: 0.0) *
                                            findViewById<RecyclerView>(R.id.album_recycler_view).computeVerticalScrollRange() -
                                            findViewById<RecyclerView>(R.id.album_recycler_view).computeVerticalScrollOffset()

                                findViewById<RecyclerView>(R.id.album_recycler_view).smoothScrollBy(0, process.toInt())
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * 用户进入房间消息
     */
    private fun sendUserEnterMsg(userId: String) {
        // These calls are this class's private sendUserEnterMsg(userId). An empty id, as after
        // room start, is passed straight to every helper; a welcome request passes its sender's
        // id. It sends the mode, a hosting or control prompt, the user list, load state, maps,
        // hotspot, last chats newest first and embeds.
        if (isFreeMode)
            sendFreeModeMsg(userId, true)
        else
            sendFreeModeMsg(userId, false)

        if (mAuthorizeUserId.isBlank())
            sendPromptMsg(userId, if (isFreeMode) getString(R.string.live_is_free_mode) else getString(R.string.live_is_hosting, mRoom.presenter.getRoomUserName(length = 10)))
        else
            sendPromptMsg(userId, getString(R.string.live_has_user_is_authorize_show, mAuthorIzeUserName.getRoomUserName(length = 10)))
        sendUsersMsg(userId, mUsersList)
        sendLoadMsg(userId)
        sendPanoMapMsg(userId)
        sendPanoHotspotMsg(userId)
        sendInitChatMsg(userId, mChatItems.reversed())
        sendPanoEmbedMsg(userId)
        // Runs 300 ms later on its own thread: after the messages sent directly above, but before
        // those that sendLoadMsg, sendPanoHotspotMsg and sendPanoEmbedMsg send 500 ms later.
        if (mAuthorizeUserId.isNotBlank()) {
            Thread {
                Thread.sleep(300)
                sendAllowControlMsg(userId, mAuthorizeUserId)
            }.start()
        }
    }

    /**
     * 发送加载消息
     */
    private fun sendLoadMsg(userId: String = "") {
        // For a pano: product and scene, the current view as lookto, and the auto-move speed
        // unless the mode is DRAG_MODE. For an album: product, then hide when no image is open, or
        // the image after 500 ms on a new thread.
        if (mProduct.type == EnumProductType.TYPE_PANO.type) {
            sendLoadProductMsg(userId, mProduct.id, mSceneId.toString())
            sendPanoKrpanoActionMsg(userId, arrayListOf("lookto(${pano_view.mHlookat}, ${pano_view.mVlookat}, ${pano_view.mFov})"))
            if (mOperationMode != PanoOperationMode.DRAG_MODE.toString()) {
                sendPanoMoveForceMsg(userId, pano_view.mHSpeed, pano_view.mVSpeed)
            }
        } else {
            sendLoadProductMsg(userId, mProduct.id)
            if (mImgData == null)
                sendAlbumHideMsg(userId)
            else {
                Thread {
                    Thread.sleep(500)
                    sendShowImgMsg(userId)
                }.start()
            }
        }
    }

    /**
     * 发送显示图片消息
     */
    private fun sendShowImgMsg(userId: String = "") {
        // Sends the full media URL, which checkRecvGroupMsg's url-contains match expects, and then
        // a default matrix that resets the image's zoom.
        mImgData?.let {
            sendAlbumShowMsg(userId, Constants.URL_MEDIA_BASE + it.url, it.width, it.height)
            val matrixStr = Gson().toJson(ImgMatrixBean())
            sendAlbumMoveMsg(jsonStr = matrixStr)
        }
    }

    /**
     * 发送 pano 地图信息
     */
    private fun sendPanoMapMsg(userId: String = "") {
        // Both map states are sent only outside free mode.
        if (!isFreeMode) {
            sendPanoMapStatusMsg(userId, pano_view.isShowMap())
            sendPanoBigMapStatusMsg(userId, pano_view.isShowBigMap())
        }
    }

    /**
     * 发送 pano hotspot 显示信息
     */
    private fun sendPanoHotspotMsg(userId: String = "") {
        // With a hotspot open, its id is sent if known, and a hotspot image index follows 500 ms
        // later on its own thread; otherwise a hidden status is sent.
        if (isFreeMode)
            return
        if (pano_view.isShowHotspot()) {
            if (mShowHotspotId.isNotBlank())
                sendPanoHotspotStatusMsg(userId, mShowHotspotId)
            if (pano_view.isShowHotspotImg()) {
                Thread {
                    Thread.sleep(500)
                    sendPanoHotspotImgSwitchMsg(userId, mShowHotspotImgIndex)
                }.start()
            }
        } else
            sendPanoHotspotStatusMsg(userId, isShow = false)
    }

    /**
     * 发送 pano 插件信息
     */
    private fun sendPanoEmbedMsg(userId: String = "") {
        // An open text link is sent at once; the text group, any playing embedded video and the
        // embedded image group follow 500 ms later on a new thread.
        if (isFreeMode)
            return

        if (pano_view.isShowHotspot()) {
            if (pano_view.mTextGroupLink.isNotBlank())
                sendShowTextLinkMsg(userId, pano_view.mTextGroupLink)
        }

        Thread {
            Thread.sleep(500)
            sendShowTextGroupMsg(userId, pano_view.mTextGroupId)
            if (pano_view.mEmbedVideoMap.hasEmbedVideoPlaying().isNotBlank())
                sendPanoToggleEmbedVideoMsg(userId, pano_view.mEmbedVideoMap.hasEmbedVideoPlaying(), true)
            if (pano_view.mEmbedImgId.isNotBlank())
                sendPanoSwitchImgGroupMsg(userId, pano_view.mEmbedImgId, pano_view.mEmbedImgIndex)
        }.start()
    }

    /**
     * new control view
     */
    fun showNewControl(isShow: Boolean) {
        // Shows or hides the take-over prompt, with the red dot on the host-setting item (index 3)
        // and the unread mark on "more". Showing slides the button down 300 px over 300 ms if
        // hidden, and mNewControlRunnable follows after 10 s. Hiding posts it at once.
        mHandler.removeCallbacks(mNewControlRunnable)
        if (isShow) {
            mMoreBottomSheet.showRedPoint(3)

            more_unread_img?.visibility = View.VISIBLE

            if (new_control_btn?.isShown == false) {
                new_control_btn?.visibility = View.VISIBLE
                val anim = TranslateAnimation(0f, 0f, -300f, 0f)
                anim.duration = 300
                new_control_btn?.startAnimation(anim)
            }
            mHandler.postDelayed(mNewControlRunnable, NEW_CONTROL_PROMPT_DELAY_MILLIS)
            if (mHostSettingsBottomSheet.isSupportVisible)
                EventBus.getDefault().post(RefreshRoomHostManageEvent())
        } else {
            mMoreBottomSheet.hideRedPoint(3)

            more_unread_img?.visibility = View.GONE

            mHandler.post(mNewControlRunnable)
        }
    }

    /**
     * 取消授权 view
     */
    private fun cancelAuthorizeView(isCancel: Boolean) {
        // true restores the presenter's own controls: album back arrow and reset matrix if a
        // preview is open, mask removed, hotspot image reset, map and hotspots clickable. false
        // hides them behind the control layout. Either way krpano's free-control mode follows, the
        // touch flag clears and the current view is resent.
        if (isCancel) {
            host_authorize_layout?.visibility = View.GONE
            host_content_layout?.visibility = View.VISIBLE
            if (img_view_pager?.isShown == true) {
                return_album_layout?.visibility = View.VISIBLE
                mImgPreviewBinder.setMatrix(ImgMatrixBean(), this)
            }
            album_mask_view?.visibility = View.GONE
            if (pano_view?.isShowHotspotImg() == true)
                pano_view?.setHotspotImgMatrix(ImgMatrixBean())
            pano_view?.setMapClickable(true)
            pano_view?.setHotSpotClickable(true)
        } else {
            host_authorize_layout?.visibility = View.VISIBLE
            host_content_layout?.visibility = View.GONE
            return_album_layout?.visibility = View.GONE
            album_mask_view?.visibility = View.VISIBLE
            pano_view?.setMapClickable(false, true)
            pano_view?.setHotSpotClickable(false, true)
        }
        pano_view?.krpSetFreeControlMode(isCancel)
        pano_view?.isUpdateVideoByHotspot = isCancel
        isPanoInteractive = false
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        sendPanoKrpanoActionMsg(payload = arrayListOf("lookto(${pano_view.mHlookat}, ${pano_view.mVlookat}, ${pano_view.mFov})"))
    }

    /**
     * 取消授权
     */
    internal fun cancelAuthorize(isSendMsg: Boolean = true, isSendPromptMsg: Boolean = true) {
        // Clears every user's isAuthorize and the controller id, and restores the presenter's
        // controls. isSendMsg adds a cancel message and isSendPromptMsg a prompt naming the former
        // controller; the name is cleared last so the prompt can use it.
        mUsersList.forEach {
            it.isAuthorize = false
        }
        mAuthorizeUserId = ""

        cancelAuthorizeView(true)

        if (isSendMsg)
            sendCancelControlMsg()
        if (isSendPromptMsg)
            sendPromptMsg(prompt = getString(R.string.live_has_user_is_cancel_authorize, mAuthorIzeUserName.getRoomUserName(length = 10)))
        mAuthorIzeUserName = ""
    }

    override fun showLoading() {
        // Loading tips are made lazily on first show; hideLoading dismisses both the general and
        // the playback tip.
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
        mPlaybackLoadingView.dismiss()
    }

    override fun showPlaybackLoading() {
        mPlaybackLoadingView.show()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        val text = getString(R.string.text_load_data_error)
        showFailedMsg(text)
    }

    override fun noNetHandling() {
        val text = getString(R.string.text_net_work_error)
        showFailedMsg(text)
    }

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun onResume() {
        super.onResume()
        pano_view?.onResume()
    }

    override fun onPause() {
        super.onPause()
        pano_view?.onPause()
    }


    override fun onDestroy() {
        // Every Handler runnable is removed so none runs on views after destruction.
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.removeCallbacks(mAlbumMarkRunnable)
        mHandler.removeCallbacks(mPromptRunnable)
        mHandler.removeCallbacks(mUserEnterRunnable)
        mHandler.removeCallbacks(mNewControlRunnable)
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        // 取消计时
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
        findViewById<PanoPreviewView?>(R.id.pano_view)?.onDestroy()
        EventBus.getDefault().unregister(this)
        // 销毁腾讯互动平台，先停止本地音频、销毁回调，然后退出房间，最后销毁sdk对象
        mTRTCCloud?.stopLocalAudio()
        // After the local audio stops, the listener is cleared before leaving so no callbacks
        // reach this activity during teardown.
        mTRTCCloud?.setListener(null)
        mTRTCCloud?.exitRoom()
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()

        // 销毁腾讯聊天sdk
        V2TIMManager.getInstance().removeSimpleMsgListener(mImMsgListener)
        // The room's IM group is dismissed and the account logged out; clearing ImMsgExt.groupId
        // leaves no group for the shared helpers.
        V2TIMManager.getInstance().dismissGroup(mRoom.liveId.toString(), null)
        V2TIMManager.getInstance().logout(null)
        ImMsgExt.groupId = ""

        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(
            mGlobalListener
        )
        super.onDestroy()
    }

    override fun onBackPressedSupport() {
        // A back press taken by the video player ends here; otherwise leaving needs confirmation.
        if (JzvdStd.backPress()) {
            return
        }
        showTwoActionDialog(
            title = getString(R.string.room_dialog_close_title),
            message = getString(R.string.room_dialog_close_message),
            positiveText = getString(R.string.text_finish),
            onConfirmListener = {
                finishAndBackPlay()
            }
        )
    }

    /**
     * 显示退出错误信息
     */
    internal fun showQuitError(
        title: String,
        message: String = "",
        positiveText: String = getString(R.string.text_i_know),
    ) {
        // Stops the timer and unchecks the mic, which stops local audio through its listener. The
        // dialog is skipped when already finishing, and its confirm ends the room like a normal
        // exit.
        hideLoading()
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
        findViewById<AppCompatCheckBox?>(R.id.mic_check)?.isChecked = false
        if (!isFinishing) {
            showOneActionDialog(
                title = title,
                message = message,
                positiveText = positiveText,
                onConfirmListener = {
                    finishAndBackPlay()
                }
            )
        }
    }

    /**
     * 结束并回到播放器页面
     */
    private fun finishAndBackPlay() {
        // Sends the end message and stops the timer. With playback, the upload starts and the flow
        // ends in getPlaybackCompleteSuccess or playbackFailed. Without it, the room is ended and
        // the activity finished at once.
        sendEndMsg()
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
        if (isEnablePlayback) {
            findViewById<AppCompatCheckBox?>(R.id.mic_check)?.isChecked = false
            mPresenter.uploadPlaybackData(mPlaybackId, mRoom, mProducts)
        } else {
            mPresenter.editRoomStatus(mRoom.id, ROOM_STATUS_END, 0)
            finish()
        }
    }

    /**
     * 显示麦克风提示文字
     */
    private fun showMicPrompt(isOpen: Boolean) {
        // The mic, mark and blocked-mark prompts share one place, so showing one hides the others
        // and cancels their timers; this one hides after two seconds.
        if (findViewById<TextView>(R.id.mark_prompt_text).isShown) {
            findViewById<TextView?>(R.id.mark_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mMarkRunnable)
        }
        if (findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) {
            findViewById<TextView?>(R.id.mark_unclick_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        findViewById<TextView?>(R.id.mic_prompt_text)?.text =
            getString(if (isOpen) R.string.room_mic_is_on else R.string.room_mic_is_off)
        findViewById<TextView?>(R.id.mic_prompt_text)?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.postDelayed(mMicRunnable, DELAY_MILLIS)
    }

    /**
     * 显示讲解状态文字
     */
    private fun showMarkPrompt(isOpen: Boolean) {
        // Same sharing rule as showMicPrompt, for the mark mode text.
        if (findViewById<TextView>(R.id.mic_prompt_text).isShown) {
            findViewById<TextView?>(R.id.mic_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mMicRunnable)
        }
        if (findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) {
            findViewById<TextView?>(R.id.mark_unclick_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        findViewById<TextView?>(R.id.mark_prompt_text)?.text =
            getString(if (isOpen) R.string.room_mark_is_on else R.string.room_mark_is_off)
        findViewById<TextView?>(R.id.mark_prompt_text)?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.postDelayed(mMarkRunnable, DELAY_MILLIS)
    }

    /**
     * 显示文字提示
     */
    internal fun showPrompt(text: String = "", delay: Long = PROMPT_DELAY_MILLIS) {
        // Each call replaces the pending hide. Empty text hides the prompt at once; other text
        // stays for delay milliseconds, three seconds by default.
        mHandler.removeCallbacks(mPromptRunnable)
        if (text.isEmpty()) {
            findViewById<TextView?>(R.id.prompt_text)?.visibility = View.GONE
        } else {
            findViewById<TextView?>(R.id.prompt_text)?.text = text
            findViewById<TextView?>(R.id.prompt_text)?.visibility = View.VISIBLE
            mHandler.postDelayed(mPromptRunnable, delay)
        }
    }

    /**
     * 添加用户进入界面
     */
    private fun addUserEnterView(nickname: String) {
        // Blank nicknames are skipped. Each name adds a one-line text to the enter area, shortened
        // in the middle when too long, and schedules mUserEnterRunnable after two seconds. The
        // named argument picks the sendUserEnterMsg overload that takes a nickname, not this
        // class's private one taking userId.
        if (nickname.isBlank()) return
        val tv = TextView(this).apply {
            setTextColor(Color.WHITE)
            textSize = 10f
            setShadowLayer(5f, 0f, 5f, Color.BLACK)
            setPadding(0, 0, dip(5), dip(5))
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.MIDDLE
            text = getString(R.string.room_user_enter_room, nickname)
        }
        findViewById<LinearLayout?>(R.id.user_enter_layout)?.addView(tv)
        mHandler.postDelayed(mUserEnterRunnable, DELAY_MILLIS)
        sendUserEnterMsg(nickname = nickname)
    }

    private fun playUserEnterAudio() {
        // A new player per call, released when playback completes.
        MediaPlayer.create(this, R.raw.user_enter_room).apply {
            setOnCompletionListener { it.release() }
        }.start()
    }

    private fun initMoreBottomSheet(): GridBottomSheet {
        // Items are tagged with the TAG_ constants; MoreBottomSheetItemClickListener handles the
        // clicks.
        return GridBottomSheet(this).addItem(
            R.mipmap.ic_share_room,
            getString(R.string.share_room),
            TAG_SHARE
        ).addItem(
            R.mipmap.ic_room_more_content_management, getString(R.string.room_more_content_management), TAG_CONTENT_MANAGEMENT
        ).addItem(
            R.mipmap.ic_room_more_member_management, getString(R.string.room_more_member_management), TAG_MEMBER_MANAGEMENT
        ).addItem(
            R.mipmap.ic_room_more_host_setting, getString(R.string.room_more_host_setting), TAG_HOST_SETTING
        ).setOnItemClickListener(MoreBottomSheetItemClickListener(this))
    }

    private fun setFreeModeView() {
        // The header label shows free mode or hosted.
        findViewById<TextView?>(R.id.host_text)?.text =
            if (isFreeMode) getString(R.string.room_free) else getString(R.string.room_host)
    }

    /**
     * 返回相册列表
     */
    fun backAlbumList() {
        // The local grid always comes back; the hide message is sent only while hosting without a
        // controller.
        mImgData = null
        findViewById<ScrollCloseLayout?>(R.id.album_img_scl)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.return_album_layout)?.visibility = View.GONE
        findViewById<RecyclerView?>(R.id.album_recycler_view)?.visibility = View.VISIBLE
        // 如果是自由模式，<- 无效
        if (isFreeMode) return
        // 授权人为空时，通知参会人员退出相册列表
        if (mAuthorizeUserId.isBlank()) {
            sendAlbumHideMsg()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After content management returns OK, participants are told to refresh and wait. The
        // product list is fetched again, and for an album its details too, which getProductSuccess
        // applies.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PRODUCT_CONTENT) {
            // 通知刷新数据
            sendRefreshDataMsg()
            // 发送提示消息
            sendPromptMsg(
                prompt = getString(R.string.room_host_setting_content_please_be_patient),
                promptTime = 1L
            )
            // 获取列表的产品
            mPresenter.getProducts(mRoom.id)
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                mPresenter.getProductInfo(mProduct.id)
            }
        }
    }

    @Subscribe
    fun onLoadProduct(event: RoomProductSwitchEvent) {
        // Embedded videos of the old pano are closed before mProduct changes. A pano loads its
        // default scene, and the new product is sent unless in free mode.
        hideLoading()
        if (mProduct.type == EnumProductType.TYPE_PANO.type) {
            findViewById<PanoPreviewView?>(R.id.pano_view)?.closeAllEmbedVideo()
        }
        mProduct = event.productBean
        updateProductView()
        if (mProduct.type == EnumProductType.TYPE_PANO.type) {
            findViewById<PanoPreviewView?>(R.id.pano_view)?.loadScene(
                mProduct.pano.getDefaultSceneId()
            )
        }
        if (!isFreeMode) {
            sendLoadMsg()
        }
    }


    override fun getUi(): Int {
        return R.layout.activity_room
    }

    @Subscribe
    fun onHostSettings(event: RoomHostSettingsEvent) {
        // Announces the new mode and a matching prompt. Returning to hosting resends load state,
        // and for a pano also maps, hotspot and embeds. Entering free mode unchecks and leaves
        // mark mode.
        isFreeMode = event.isFreeMode
        setFreeModeView()
        sendFreeModeMsg(isFreeMode = isFreeMode)
        val msgContent = if (isFreeMode) {
            getString(R.string.live_is_free_mode)
        } else {
            getString(R.string.live_is_hosting, mRoom.presenter.getRoomUserName(length = 10))
        }
        sendPromptMsg(prompt = msgContent)
        if (!isFreeMode) {
            sendLoadMsg()
            when (mProduct.type) {
                EnumProductType.TYPE_PANO.type -> {
                    sendPanoMapMsg()
                    sendPanoHotspotMsg()
                    sendPanoEmbedMsg()
                }
            }
        } else if (findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
            findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
            findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
        }
    }

    @Subscribe
    fun onImExpired(event: ImUserSigExpiredEvent) {
        // An expired IM signature ends the room through the quit dialog with the expiry text.
        showQuitError(
            getString(R.string.room_dialog_expired_title),
            getString(R.string.room_dialog_expired_message)
        )
    }

    @Subscribe
    fun onAuthorize(event: RoomAuthorizeEvent) {
        // A blank id takes control back: controls restored, cancel sent, name cleared. Another id
        // hands control over and keeps its name for prompts. Either way a prompt is sent only when
        // isSendMsg is set.
        mAuthorizeUserId = event.authorizeUserId
        val isCancelAuthorize = mAuthorizeUserId.isBlank()
        cancelAuthorizeView(isCancelAuthorize)
        if (isCancelAuthorize) {
            sendCancelControlMsg()
            if (event.isSendMsg) {
                val msgContent = getString(
                    R.string.live_has_user_is_cancel_authorize,
                    mAuthorIzeUserName.getRoomUserName(length = 10)
                )
                sendPromptMsg(prompt = msgContent)
            }
            mAuthorIzeUserName = ""
        } else {
            sendAllowControlMsg(controlUserId = event.authorizeUserId)
            mAuthorIzeUserName = event.authorizeUserName
            if (event.isSendMsg) {
                val msgContent = getString(
                    R.string.live_has_user_is_authorize_show,
                    mAuthorIzeUserName.getRoomUserName(length = 10)
                )
                sendPromptMsg(prompt = msgContent)
            }
        }
    }

    override fun isShouldHideInput(view: View?, ev: MotionEvent): Boolean {
        // 触摸点在聊天列表里面则不隐藏
        if (findViewById<RecyclerView>(R.id.chat_list).isTouchPointInView(ev)) {
            return false
        }
        return super.isShouldHideInput(view, ev)
    }
}
