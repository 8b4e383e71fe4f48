/*
 * Runs a viewer's side of a live room. The screen shows the host's panorama or photo-album
 * product, TRTC voice chat, text chat and a speaker strip, and all of it is driven by JSON
 * commands sent over an IM group whose id is the room id. Entry goes from loadData, through a
 * RECORD_AUDIO check, to LivePresenter.getLiveInfo and then getLiveInfoSuccess, which picks
 * offline or live mode. Live mode fetches a user signature, logs into IM, joins the group and then
 * enters the TRTC room. checkRecvGroupMsg filters and dispatches group messages, changing shared
 * state such as mProduct, mSceneId, mImgId, isFreeMode and the user and chat lists, then redraws
 * through updateProductView, updateUsersView and updateChatList. One Handler times the prompts,
 * the user-entry notices and the once-a-minute offline refresh, and onDestroy cancels them and
 * tears down IM, TRTC, EventBus and the layout listener.
 */
package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import cn.jzvd.JzvdStd

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.common.BaseUrl
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.createOneActionDialog
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showKeyboard
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.RoomImMsgUserBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.bean.kickOutRecordBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.ImUserSigExpiredEvent
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.sendChatMsg
import com.talbemex.android.ext.sendKrpanoReadyMsg
import com.talbemex.android.ext.sendUserReadyMsg
import com.talbemex.android.ext.showMarkVideoDialog
import com.talbemex.android.ext.shareRoom
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.fragment.room.AppointmentDialogFragment
import com.talbemex.android.ui.fragment.room.RoomProductsDialogFragment
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.ui.multitype.room.RoomChatBinder
import com.talbemex.android.ui.multitype.room.RoomDefaultChatBinder
import com.talbemex.android.ui.multitype.room.RoomUserBinder
import com.talbemex.android.util.UserUtil
import com.talbemex.android.widget.listener.PanoListener
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.activity_live.*

import okhttp3.internal.toLongOrDefault

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.json.JSONObject

/**
 * Acts as the ILiveView for LivePresenter: getLiveInfoSuccess, getUserSigSuccess and the loading
 * and failure hooks are the presenter's callbacks into this screen.
 */
class LiveActivity : BaseMvpActivity<LivePresenter>(), ILiveView {

    /**
     * Set from IM message type 0 action 10, forced to true by setOfflineView while offline and
     * reset to false when the user accepts a restart. It controls whether album taps open images,
     * whether marking is allowed, whether the mask is shown and whether RoomProductSwitchEvent
     * changes the product.
     */
    var isFreeMode: Boolean = false//当前直播间是自动模式还是自由模式

    //是否是离线模式
    private var isOfflineMode: Boolean = false
    /**
     * Replaced as a whole on every getLiveInfoSuccess. Its id, as a string, is the IM group id,
     * the TRTC room id and also the IM user id that messages from the host carry as sender.
     */
    internal lateinit var mLive: LiveBean//当前直播信息
    /**
     * Read only in onEnterRoom, where a true value turns the mic on through mic_check, so it goes
     * through the same path as a manual toggle.
     */
    private val mIsOpenMic: Boolean by lazy {//是否自动打开麦克风
        intent.getBooleanExtra("key_is_open_mic", false)
    }
    private val mNickname by lazy {//用户当前昵称
        intent.getStringExtra("key_user_nickname")
    }
    /**
     * Lazy, so it is computed once. A guest's timestamp-based id stays the same for IM login, TRTC
     * entry and the "to" addressing of messages for the whole life of the activity.
     */
    private val mUserId: String by lazy {
        getLiveUserId()
    }
    /**
     * Needs mLive to be set before first use. initUmShare fills in its title, thumbnail and
     * description once the live info has been read from the intent.
     */
    private val umWeb: UMWeb by lazy {//分享对象
        UMWeb(BaseUrl.URL_ROOM(mLive.id))
    }

    //房间默认展示商品(房间内排序后的第一个商品)
    private var mDefaultProduct: ProductBean? = null

    //当前显示商品
    private var mProduct: ProductBean? = null

    /**
     * When it is -1, loadPanoScene falls back to the pano's default scene. Product-switch messages
     * and enterOfflineMode overwrite or reset it.
     */
    private var mSceneId = -1//未记录场景则为-1
    /**
     * Matched against AssetBean ids. When it is not -1, updateProductView opens the preview pager
     * on the matching image instead of the grid.
     */
    private var mImgId = -1//正在展示的图片的id，未展示图片则为-1
    /**
     * A sender whose krpano commands (type 1, action 1) are accepted besides the host. Action 19
     * sets it and action 20 clears it.
     */
    private var mAuthorizeUserId = ""//主播授权控制的用户id
    /**
     * Refilled in updateProductView with the same sort as mAlbumItems, so a grid position is also
     * a valid pager index for the album click handler.
     */
    private val mImgPreviewItems by lazy {//图片预览数据，相册列表更新时同步更新
        ArrayList<AssetBean>()
    }
    private val mImgPreviewAdapter by lazy {//图片预览类数据类型数组绑定类
        MultiTypeAdapter(mImgPreviewItems)
    }
    /**
     * Binds the preview pages and also takes the zoom matrix from album action 2 and the reset in
     * free mode through setMatrix.
     */
    private val mAlbumPreviewBinder: AlbumPreviewBinder by lazy {//集合展示 预览类数组绑定类
        AlbumPreviewBinderProvider(this)()
    }
    /**
     * Holds at most the three newest chat entries, rebuilt from mChatItems on every
     * updateChatList.
     */
    private val mDefaultChatItems: ArrayList<LiveChatMsgBean> by lazy {//非聊天模式 聊天展示类数据数组
        ArrayList<LiveChatMsgBean>()
    }
    private val mDefaultChatAdapter: MultiTypeAdapter by lazy {//非聊天模式 聊天类数据类型数组绑述类
        MultiTypeAdapter(mDefaultChatItems)
    }
    /**
     * Full chat history in display order. Action 14 replaces it, and action 15 and the user's own
     * sends append to it.
     */
    private val mChatItems by lazy {//聊天展示类数据数组 每次有新信息都可以添加进这
        ArrayList<LiveChatMsgBean>()
    }
    private val mChatAdapter by lazy {//聊天类数据类型数组绑定类
        MultiTypeAdapter(mChatItems)
    }
    /**
     * Created in initAlbumAdapter. updateProductView uses it, so the album list must be set up
     * before any product is drawn.
     */
    private lateinit var mAlbumAdapter: MultiTypeAdapter//相册列表数据类型数组绑定类
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private lateinit var mUserAdapter: MultiTypeAdapter//用户展示类型数据类型数组绑定类
    private lateinit var mUserItems: ArrayList<RoomUserBean>
    /**
     * Makes the first successful info load start pano initLoad and draw the product exactly once.
     * Later refreshes skip that.
     */
    private var isFirst: Boolean = true//是否首次请求接口
    /**
     * One-shot flag for the generic host-offline dialog. It is cleared when the dialog is shown,
     * when the room is over capacity, and by enterOfflineMode, whose callers show their own
     * dialog.
     */
    private var isShowOfflinePrompt: Boolean = true//离线模式弹框是否显示
    private lateinit var mUserSigBean: UserSigBean//腾讯云签名
    /**
     * Set to true while offline, so the next refresh that finds the room live asks the user to
     * rejoin. It is cleared when live mode is entered or accepted.
     */
    private var isShowStartLivePrompt: Boolean = false//是否显示主播重新开播弹框
    /**
     * The capacity check runs only on the first info result after entering, and again after
     * enterOfflineMode resets it.
     */
    private var isShowMaxMemberPrompt: Boolean = true//最大用户数弹框是否显示
    /**
     * Kept outside mUsersList. updateUsersView puts it first whenever the host is talking, and
     * TRTC callbacks update its mic and talk flags.
     */
    private lateinit var mHostUserBean: RoomUserBean//主播用户对象
    /**
     * Replaced by action 9 and changed in place by TRTC volume and audio callbacks through
     * getSameUserBean.
     */
    private val mUsersList: ArrayList<RoomUserBean> = ArrayList()//用户列表
    private lateinit var mImMsgListener: V2TIMAdvancedMsgListener//IM组消息接收回调对象
    private var mTRTCCloud: TRTCCloud? = null//腾讯云TRTC对象
    /**
     * The lazy constructor reads mProduct!!.id only on first access. Later opens pass the current
     * product id through show.
     */
    private val mProductsBottomSheet: RoomProductsDialogFragment by lazy {//全景商品列表弹框
        RoomProductsDialogFragment(-1, mProduct!!.id)
    }
    private val mAppointmentDialog: AppointmentDialogFragment by lazy {//预约弹框
        AppointmentDialogFragment(mLive.id.toString())
    }
    /**
     * 0 when no prompt is showing. The mask click compares it with one hour (60 * 60 * 1000 =
     * 3,600,000 ms), so a prompt posted with a duration of an hour or more suppresses the
     * host-mode hint.
     */
    internal var mPromptDelay: Long = 0//当前提示文字的显示时长，用于判断遮罩点击时是否提示
    private val mHandler: Handler by lazy {//控制部分视图的显示与隐藏
        Handler()
    }

    /**
     * Runs on every layout pass of the window. When the keyboard has closed while the edit row is
     * still visible, it falls back to the full chat list without the edit row.
     */
    private val mGlobalListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {//键盘弹起监听
        ViewTreeObserver.OnGlobalLayoutListener {
            if (!QMUIKeyboardHelper.isKeyboardVisible(this) && chat_edit_layout?.visibility == View.VISIBLE) {
                updateChatShowStatus(false)
            }
        }
    }

    private val mLoadingView: QMUITipDialog by lazy {//加载动画
        createLoadingTip()
    }

    /**
     * A single lazily built instance. Every caller checks isShowing, so room-end and dissolve
     * events never stack two copies.
     */
    private val mEndDialog: Dialog by lazy {//房间结束提示弹框
        createOneActionDialog(getString(R.string.live_dialog_end_message))
    }
    //------------------------------------Runnable相关----------------------
    /**
     * 麦克风提示延迟隐藏
     */
    private val mMicRunnable: Runnable by lazy {
        Runnable { mic_prompt_text?.visibility = View.GONE }
    }

    /**
     * 打点提示延迟隐藏
     */
    private val mMarkRunnable: Runnable by lazy {
        Runnable { mark_prompt_text?.visibility = View.GONE }
    }

    /**
     * 不可打点提示延迟隐藏
     */
    private val mAlbumMarkRunnable: Runnable by lazy {
        Runnable { mark_unclick_prompt_text?.visibility = View.GONE }
    }

    /**
     * 直播提示词延迟隐藏
     */
    private val mPromptRunnable: Runnable by lazy {
        Runnable { showPrompt() }
    }

    /**
     * 直播间低频率刷新数据
     */
    private val mLoadDataRunnable: Runnable by lazy {
        // Posted only on offline paths. It is one-shot, so each offline result that comes back
        // reposts it, giving a poll about once a minute.
        Runnable { mPresenter?.getLiveInfo(mLive.id) }
    }

    /**
     * 用户进入提示延迟移除
     */
    private val mUserEnterRunnable: Runnable by lazy {
        // Removes the oldest notice at index 0. Each addUserEnterView posts one run, so notices
        // leave in arrival order about two seconds after each was added.
        Runnable {
            if (user_enter_layout != null && user_enter_layout.childCount > 0) {
                user_enter_layout.removeViewAt(0)
            }
        }
    }

    companion object {
        const val PERMISSIONS_AUDIO = 1 //录音权限请求
        /**
         * 60 * 1000 = 60,000 ms between offline info refreshes.
         */
        const val REFRESH_DATA_DELAY_MILLIS = 60 * 1000L //低频率刷新数据间隔 1分钟
        /**
         * 2 * 1000 = 2,000 ms. This is the default life of the mic, mark, album-mark and top
         * prompts and of each user-entry notice.
         */
        const val DELAY_MILLIS = 2 * 1000L //房间内提示词常规显示时长
        /**
         * 10 * 60 * 1000 = 600,000 ms. A kicked user cannot re-enter the same room within this
         * window.
         */
        const val KICK_OUT_TIME = 10 * 60 * 1000L //限制进入的时间 10分钟;
    }

    override fun getUi(): Int {
        return R.layout.activity_live
    }

    override fun getPageName(): String {
        return getString(R.string.live_name)
    }

    override fun initPresenter() {
        mPresenter = LivePresenter()
        // The view is attached right after creation, so presenter callbacks such as
        // getLiveInfoSuccess have a target.
        mPresenter!!.mView = this
    }

    override fun initData() {
        // Needed for the @Subscribe handlers onLoadProduct and onImExpired. It is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        // The shared instance is released in onDestroy through destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mLive = intent.getSerializableExtra("key_live_info") as LiveBean
        // Sorted by ProductBean's own ordering. The first product after sorting becomes both the
        // default and the current product.
        mLive.products.sort()

        // Global group id used by the ImMsgExt send helpers. It is reset to an empty string in
        // onDestroy.
        ImMsgExt.groupId = mLive.id.toString()
        if (mLive.products.isNotEmpty()) {
            mDefaultProduct = mLive.products[0]
            mProduct = mLive.products[0]
            pano_view?.setPanoBean(mProduct?.pano)
        }

        // The host entry uses the room id as its user id, which matches how TRTC volume and audio
        // callbacks name the host. A null avatar becomes an empty string.
        mHostUserBean = RoomUserBean(mLive.id.toString(), mLive.presenter, mLive.presenterAvatar
                ?: "", false, false, System.currentTimeMillis())

        initUmShare()
    }

    /**
     * 创建友盟分享对象
     */
    private fun initUmShare() {
        umWeb.setTitle(getString(R.string.share_room_message, mLive.presenter))
        // With no products the app logo is the share thumbnail. Otherwise the first sorted
        // product's thumbnail is used.
        val thumb = if (mLive.products.isNullOrEmpty()) {
            UMImage(this, R.mipmap.logo)
        } else {
            UMImage(this, mLive.products[0].thumbUrl)
        }
        thumb.compressFormat = Bitmap.CompressFormat.PNG
        umWeb.setThumb(thumb)
        // The description is the room name, a newline, then the room number formatted through
        // getSpaceText.
        umWeb.description = "${mLive.name}\n${getString(R.string.room_number, mLive.id.toString().getSpaceText())}"
    }

    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initDefaultView()
        initUserRecyclerView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
        initDefaultChatList()
        // The status bar height becomes the top margin in full screen, so the panorama controls
        // sit below the bar.
        pano_view?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(this))
    }

    /**
     * 根据当前直播界面数据设置当前视图界面数据
     */
    private fun initDefaultView() {
        host_nickname_text?.text = mLive.presenter
        avatar_text?.apply {
            // With a blank avatar the text badge shows the presenter's name through getUserName.
            // Otherwise the badge is hidden and the image is loaded.
            if (mLive.presenterAvatar.isNullOrBlank()) {
                avatar_text.text = mLive.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
                host_avatar_img?.let {
                    host_avatar_img.loadAvatar(mLive.presenterAvatar ?: "")
                }
            }
        }
        user_count_text?.text = getString(R.string.room_user_count, 0)
        no_talk_text?.visibility = View.VISIBLE
        // Enlarges the tap area of the "more" link by 20 dp on each side so the small text is
        // easier to hit.
        QMUIViewHelper.expendTouchArea(chat_more_text, dip(20))
        chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, 0)
        chat_edit?.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        chat_edit?.isSingleLine = false
    }


    /**
     * 相册视图初始化
     */
    private fun initAlbumAdapter() {
        mAlbumItems = ArrayList()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems)
        // A tap only does something in free mode. Because both lists share the same sort, the
        // tapped position opens the same image in the pager.
        mAlbumAdapter.register(
                AssetBean::class.java, LiveAlbumBinder { _, position ->
            if (isFreeMode) {
                img_view_pager?.setCurrentItem(position, false)
                showImgView()
            }
        }
        )
        // Three vertical columns. GAP_HANDLING_NONE turns off automatic gap repair, which is why
        // the scroll listener calls invalidateSpanAssignments when the scroll state changes.
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        album_recycler_view?.layoutManager = layoutManager
        // With no item animator, refilling the album through notifyDataSetChanged redraws at once
        // without per-item animations.
        album_recycler_view?.itemAnimator = null
        album_recycler_view?.addItemDecoration(
                StaggeredGridSpacingItemDecoration(dip(15), dip(15), dip(81), dip(15), 3)
        )
        album_recycler_view?.adapter = mAlbumAdapter
        album_recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //不处理间隙时滚动后重新计算跨度，避免错位
                layoutManager.invalidateSpanAssignments()
            }
        })
    }

    /**
     * 创建图片察看器数据
     */
    private fun initImgViewPagerAdapter() {
        mImgPreviewAdapter.register(AssetBean::class.java, mAlbumPreviewBinder)
        img_view_pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        img_view_pager?.adapter = mImgPreviewAdapter
    }

    /**
     * 用户展示
     */
    private fun initUserRecyclerView() {
        mUserItems = ArrayList()
        mUserAdapter = MultiTypeAdapter(mUserItems)
        // The click callback is empty, so tapping a speaker does nothing.
        mUserAdapter.register(RoomUserBean::class.java, RoomUserBinder { })
        val userRecyclerViewLayoutManager = LinearLayoutManager(this)
        userRecyclerViewLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        user_recycler_view?.layoutManager = userRecyclerViewLayoutManager
        user_recycler_view?.adapter = mUserAdapter
    }

    /**
     * 初始化默认聊天消息列表数据
     */
    private fun initDefaultChatList() {
        // The default binder gets the backing list itself as well as the adapter.
        mDefaultChatAdapter.register(LiveChatMsgBean::class.java, RoomDefaultChatBinder(mDefaultChatItems))
        default_chat_list?.adapter = mDefaultChatAdapter

        // The full chat list uses its own binder and 10 dp spacing, separate from the three-line
        // default view.
        mChatAdapter.register(LiveChatMsgBean::class.java, RoomChatBinder())
        chat_list?.addItemDecoration(LinearSpacingItemDecoration(dip(10)))
        chat_list?.adapter = mChatAdapter
    }

    /**
     * 更改内容视图的显示状态
     */
    private fun switchContentView() {
        // While the big map or a hotspot is open, the overlay content is hidden and chat falls
        // back to its default three-line state.
        if (pano_view.isShowBigMap() || pano_view.isShowHotspot()) {
            content_layout?.visibility = View.GONE
            updateChatShowStatus()
        } else {
            content_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * 更新遮罩视图的显示状态
     */
    private fun switchMaskView() {
        // The mask that blocks panorama input appears only in live, host-controlled mode when the
        // user is neither marking nor viewing a hotspot. Free or offline mode never shows it.
        if (!isFreeMode && !isOfflineMode) {
            if (!mark_check.isChecked && !pano_view.isShowHotspot()) {
                mask_view?.visibility = View.VISIBLE
            } else {
                mask_view?.visibility = View.GONE
            }
        } else {
            mask_view?.visibility = View.GONE
        }
    }

    //----------------------------------操作逻辑集合--------------------------------------
    override fun initListener() {
        close_img?.onClick {
            onBackPressedSupport()
        }

        product_layout?.onClick {
            // With no current product the click is ignored. Otherwise the sheet opens with the
            // full product list and the current id.
            val product = mProduct ?: return@onClick
            mProductsBottomSheet.show(supportFragmentManager, "tag_room_goods_dialog", mLive.products, product.id)
        }

        // Manual toggles, the auto-open in onEnterRoom and IM actions 3 and 4 all reach this
        // listener, so local audio, the prompt and the user's own speaker flags stay in step.
        mic_check?.setOnCheckedChangeListener { _, isChecked ->
            mic_check?.background = getDrawable(R.drawable.selector_room_mic)
            if (isChecked) {
                mTRTCCloud?.startLocalAudio()
            } else {
                mTRTCCloud?.stopLocalAudio()
            }
            showMicPrompt(isChecked)
            // Changes the user's own entry only if it is in the host's user list. Turning the mic
            // off also clears its talking flag.
            getSameUserBean(mUserId)?.let {
                it.isOpenMic = isChecked
                if (!isChecked) {
                    it.isUserTalk = false
                }
            }
            updateUsersView()
        }

        mark_check?.setOnCheckedChangeListener { _, isChecked ->
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (isChecked) {
                    mark_check.isChecked = false
                }
            } else {
                // Shows the marking tutorial unless "key_room_mark" is stored as true. This method
                // only reads that key.
                if (!Hawk.contains("key_room_mark") || !Hawk.get("key_room_mark", false)) {
                    showMarkVideoDialog()
                }
                // Entering or leaving mark mode changes whether the mask is shown, so
                // switchMaskView runs after the pano mode changes.
                if (isChecked) {
                    pano_view?.enterMarkMode()
                } else {
                    pano_view?.exitMarkMode()
                }
                switchMaskView()
                showMarkPrompt(isChecked)
            }
        }
        // Runs alongside the checked-change listener. It explains why marking is off: album
        // products take priority over free mode in the message.
        mark_check?.onClick {
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (mark_check.isChecked) {
                    mark_check?.isChecked = false
                }
                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                    mark_unclick_prompt_text?.text = getString(R.string.room_album_cannot_mark)
                } else {
                    mark_unclick_prompt_text?.text = getString(R.string.room_free_mode_cannot_mark)
                }
                // Only one of the three small prompts is visible at a time. Hiding another one
                // also cancels its pending hide, so a stale runnable cannot hide this one early.
                if (!mark_unclick_prompt_text.isShown) {
                    if (mic_prompt_text.isShown) {
                        mic_prompt_text?.visibility = View.GONE
                        mHandler.removeCallbacks(mMicRunnable)
                    }
                    if (mark_prompt_text.isShown) {
                        mark_prompt_text?.visibility = View.GONE
                        mHandler.removeCallbacks(mMarkRunnable)
                    }
                    mark_unclick_prompt_text?.visibility = View.VISIBLE
                    mHandler.removeCallbacks(mAlbumMarkRunnable)
                    // Removing before posting restarts the 2 s timer on repeated taps instead of
                    // queueing several hides.
                    mHandler.postDelayed(mAlbumMarkRunnable, DELAY_MILLIS)
                }
            }
        }

        return_album_layout?.onClick {
            backAlbumList()
        }

        // A swipe-to-close on the preview returns to the grid only in free mode. In host mode the
        // host drives the album view.
        album_img_scl?.setScrollListener(object : ScrollCloseLayout.OnScrollListener {
            override fun onLayoutClosed() {
                if (isFreeMode) {
                    backAlbumList()
                }
            }
        })

        mask_view?.onClick {
            if (!isFreeMode) {
                // Hint shown only when the current prompt's duration is under one hour, so a long
                // host prompt is not overwritten by taps on the mask.
                if (mPromptDelay < 60 * 60 * 1000L) {
                    showPrompt(getString(R.string.live_host_mode_cannot_control))
                }
            }
        }

        share_img?.onClick {
            shareRoom(umWeb, mLive.presenter, mLive.name, mLive.id, null, null)
        }

        chat_more_text?.onClick {
            updateChatShowStatus(false)
        }

        chat_text?.onClick {
            // Opening the editor closes the panorama scene list first, then shows the full chat
            // list with the edit row and keyboard.
            pano_view?.updateSceneListView(false)
            updateChatShowStatus(false, true)
        }

        chat_close_img?.onClick {
            updateChatShowStatus()
        }

        chat_edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = chat_edit.text.length
                chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, length)
                // The counter turns red from 30 characters. For example, 29 stays gray and 30
                // turns red.
                if (length >= 30) {
                    chat_edit_count_text?.setTextColor(ContextCompat.getColor(this@LiveActivity, R.color.common_text_color_red))
                } else {
                    chat_edit_count_text?.setTextColor(ContextCompat.getColor(this@LiveActivity, R.color.common_text_color_gray))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Always consumes the editor action. Only IME_ACTION_SEND sends, blank text is ignored,
        // and the sent message is added to the local list straight away.
        chat_edit?.setOnEditorActionListener { v, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_SEND)) {
                val content = v.text.toString()
                if (content.isNotBlank()) {
                    val chatMsg = LiveChatMsgBean(mNickname ?: "", content)
                    sendChatMsg("", chatMsg)
                    chat_edit?.setText("")
                    mChatItems.add(chatMsg)
                    updateChatList()
                }

            }
            return@setOnEditorActionListener true
        }

        // Registered on the decor view's tree and removed again in onDestroy with the same lazy
        // instance.
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalListener)

        appointment_layout?.onClick {
            mAppointmentDialog.show(supportFragmentManager, null)
        }

        initWebViewListener()
        initTRTCListener()
        initImListener()
    }

    /**
     * 初始化全景页面监听
     */
    private fun initWebViewListener() {
        pano_view?.setListener(object : PanoListener() {
            // Marking becomes clickable only after the panorama reports it is ready. The room is
            // told, and a pano product then loads its recorded or default scene.
            override fun krpReadyCallback() {
                //全景加载完成，开放打点并通知房间
                mark_check?.isClickable = true
                sendKrpanoReadyMsg(mLive.id.toString())
                if (mProduct?.type == EnumProductType.TYPE_PANO.type) {
                    loadPanoScene()
                }
            }

            /**
             * 全景操作指令，非离线且非自由模式时发送到房间群组
             */
            override fun krpSendCommandCallback(command: String) {
                // The pano's own commands go to the room group at high priority, but only in live,
                // host-controlled mode. Offline or free mode keeps them local.
                if (!isOfflineMode && !isFreeMode) {
                    V2TIMManager.getInstance().sendGroupTextMessage(command, mLive.id.toString(), V2TIMMessage.V2TIM_PRIORITY_HIGH, null)
                }
            }

            /**
             * 展示地图/地图关闭
             */
            override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
                switchContentView()
            }

            /**
             * 热点展示/热点关闭
             */
            override fun hotspotStatusCallback(isShow: Boolean, type: Int?, content: String?, isLoadMsg: Boolean) {
                switchContentView()
                switchMaskView()
                // In host mode, opening a link, video, text or article hotspot shows a hint inside
                // the panorama.
                if (isShow && (type == EnumPanoHotspotType.TYPE_LINK.type || type == EnumPanoHotspotType.TYPE_VIDEO.type || type == EnumPanoHotspotType.TYPE_TEXT.type || type == EnumPanoHotspotType.TYPE_ARTICLE.type) && !isFreeMode) {
                    pano_view?.showPrompt(getString(R.string.live_can_freely))
                }
            }

            /**
             *  场景列表展示/场景列表关闭
             */
            override fun sceneListStatusCallback(isShow: Boolean) {
                // Offline mode has already hidden chat, so scene-list changes are ignored there.
                if (isOfflineMode) {
                    return
                }
                if (isShow) {
                    chat_layout?.visibility = View.GONE
                } else {
                    chat_layout?.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * 初始化腾讯云监听
     */
    private fun initTRTCListener() {
        // Any TRTC error ends in the quit dialog, whose button finishes the activity.
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                showQuitDialog(errMsg ?: getString(R.string.live_join_room_error))
            }

            override fun onEnterRoom(result: Long) {
                // A positive result means the room was entered. Only then is the mic opened, if
                // asked for, the room told the user is ready, and the pano load started.
                if (result > 0) {
                    if (mIsOpenMic) {
                        mic_check?.isChecked = true
                    }
                    sendUserReadyMsg(mLive.id.toString())
                    pano_view?.initLoad()
                } else {
                    showQuitDialog(getString(R.string.live_join_room_error))
                }
            }

            override fun onExitRoom(reason: Int) {
                // Shows the end dialog once and moves to offline mode with its reset state.
                if (reason == 2) {//房间解散
                    if (!mEndDialog.isShowing) {
                        mEndDialog.show()
                    }
                    enterOfflineMode()
                }
            }

            // Called about every 1000 ms, as set by enableAudioVolumeEvaluation in enterRoom. A
            // volume of 10 or more counts as talking, and the host also needs an open mic.
            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
                userVolumes?.let {
                    for (item in it) {
                        if (item.userId == mLive.id.toString()) {
                            mHostUserBean.isUserTalk = item.volume >= 10 && mHostUserBean.isOpenMic
                        }
                        val userBean = getSameUserBean(item.userId)
                        userBean?.isUserTalk = item.volume >= 10
                        if (item.userId == mUserId) {
                            // Own mic icon by volume: 0 to 10 shows the plain icon, 11 to 50 shows
                            // the _10 icon, and above 50 shows the _50 icon. For example, a volume
                            // of 30 shows ic_room_mic_on_10.
                            if (mic_check.isChecked) {
                                when {
                                    item.volume <= 10 -> mic_check?.background = getDrawable(R.mipmap.ic_room_mic_on)
                                    item.volume <= 50 -> mic_check?.background = getDrawable(R.mipmap.ic_room_mic_on_10)
                                    else -> mic_check?.background = getDrawable(R.mipmap.ic_room_mic_on_50)
                                }
                            } else {
                                // With the mic off, the user's own entry never shows as talking,
                                // whatever volume is reported.
                                userBean?.isUserTalk = false
                            }
                        }
                    }
                }
                updateUsersView()
            }

            // Updates the host's and the matching user's mic flags. Losing audio also clears the
            // talking flag, then the strip is redrawn.
            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                userId?.let {
                    if (it == mLive.id.toString()) {
                        mHostUserBean.isOpenMic = available
                        if (!available) {
                            mHostUserBean.isUserTalk = false
                        }
                    }
                    val userBean = getSameUserBean(it)
                    userBean?.let { beanItem ->
                        beanItem.isOpenMic = available
                        if (!available) {
                            beanItem.isUserTalk = false
                        }
                    }
                    updateUsersView()
                }
            }

            override fun onConnectionLost() {
                Toast.makeText(this@LiveActivity, "服务器断开连接", Toast.LENGTH_SHORT).show()
            }

            override fun onTryToReconnect() {
                Toast.makeText(this@LiveActivity, "服务器断开连接,正在尝试重连", Toast.LENGTH_SHORT).show()
            }

            override fun onConnectionRecovery() {
                Toast.makeText(this@LiveActivity, "服务器恢复连接", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 初始化IM监听
     */
    private fun initImListener() {
        mImMsgListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                msg?.let {
                    // Messages from any other group are dropped before parsing.
                    if (msg.groupID != mLive.id.toString()) {
                        return
                    }
                    // The message timestamp is in seconds. For example, now 1000 s and sent 985 s
                    // gives 15, so the message is dropped, while anything 10 s old or newer is
                    // handled.
                    val tag = System.currentTimeMillis() / 1000 - msg.timestamp
                    if (tag > 10) {
                        return
                    }
                    // Only text elements carry commands. Other message kinds are ignored.
                    val text = msg.textElem?.text ?: return
                    checkRecvGroupMsg(msg.sender, text)
                }
            }
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(mImMsgListener)
    }

    //----------------------------------逻辑处理--------------------------------------
    override fun loadData() {
        // Kick records live in Hawk under "key_kick_out_recode". An entry for this room younger
        // than 10 minutes blocks entry with the quit dialog.
        val kickOutTimeBeans = Hawk.get("key_kick_out_recode", ArrayList<kickOutRecordBean>())
        for (it in kickOutTimeBeans) {
            if (it.liveId == mLive.id) {
                if (System.currentTimeMillis() - it.kickOutTime < KICK_OUT_TIME) {
                    showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                    return
                } else {
                    // An expired record is removed and the list saved again. Breaking straight
                    // away keeps the loop from going on over the changed list. For example, a kick
                    // 12 minutes ago is removed and entry goes ahead, while one 4 minutes ago
                    // blocks it.
                    kickOutTimeBeans.remove(it)
                    Hawk.put("key_kick_out_recode", kickOutTimeBeans)
                    break
                }
            }
        }
        // Live info is fetched only once mic permission exists. Otherwise
        // onRequestPermissionsResult continues the flow or quits.
        if (hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))) {
            mPresenter?.getLiveInfo(mLive.id, true)
        } else {
            requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_AUDIO)
        }
    }

    override fun getLiveInfoSuccess(liveBean: LiveBean) {
        // A result that arrives after the activity has started finishing is ignored.
        if (isFinishing) {
            return
        }

        mLive = liveBean
        mLive.products.sort()
        if (mLive.products.isNotEmpty()) {
            mDefaultProduct = mLive.products[0]
        }
        // Status 1 means the room is live. Any other value starts this result in offline mode.
        isOfflineMode = mLive.status != 1

        if (isFirst) {
            isFirst = false
            pano_view?.initLoad()
            updateProductView()
        }

        //用户人数上限提示弹框
        if (isShowMaxMemberPrompt) {
            isShowMaxMemberPrompt = false
            // When memberCount exceeds maxMember, the user is forced offline with the capacity
            // dialog, and the generic offline dialog is suppressed so only one dialog appears.
            if (mLive.maxMember < mLive.memberCount) {
                showOneActionDialog(
                        getString(R.string.live_dialog_max_member_title),
                        getString(R.string.live_dialog_max_member_message),
                        getString(R.string.live_dialog_watch_offline))
                isOfflineMode = true
                isShowOfflinePrompt = false
            }
        }

        //主播重新开播提醒
        if (!isOfflineMode && isShowStartLivePrompt) {
            showTwoActionDialog(
                    getString(R.string.live_dialog_start_live_message),
                    positiveText = getString(R.string.live_dialog_start_live) , onCancelListener = {
                isOfflineMode = true
                isShowStartLivePrompt = true
                mHandler.removeCallbacks(mLoadDataRunnable)
                mHandler.postDelayed(mLoadDataRunnable, REFRESH_DATA_DELAY_MILLIS)
            }) {
                isFreeMode = false
                if (mAppointmentDialog.isVisible) {
                    mAppointmentDialog.dismiss()
                }
                isShowStartLivePrompt = false
                mPresenter?.getLiveInfo(mLive.id, true)
            }
        } else {
            setOfflineView()
        }

        // In live mode, an album product that matches the current one is swapped for its refreshed
        // copy and redrawn, picking up changed assets.
        mLive.products.forEach {
            if (it.id == mProduct?.id && it.type == EnumProductType.TYPE_ALBUM.type && !isOfflineMode) {
                mProduct = it
                updateProductView()
            }
        }
    }

    override fun getUserSigSuccess(userSigBean: UserSigBean) {
        // The signature is stored first because both the IM login and the later TRTC enterRoom
        // read it.
        mUserSigBean = userSigBean
        loginIm()
    }

    /**
     * 进入离线模式（直播未进行状态）
     */
    private fun enterOfflineMode() {
        // Callers show their own dialog, so the generic offline dialog is suppressed. The scene
        // and image ids go back to -1 and the default product is restored.
        isOfflineMode = true
        isShowOfflinePrompt = false
        // Re-arms the capacity check for the next time the room goes live.
        isShowMaxMemberPrompt = true
        mSceneId = -1
        mImgId = -1
        mProduct = mDefaultProduct
        updateProductView()
        //移除地图等内容
        pano_view?.hideBigMap()
        pano_view?.hideHotSpot()

        //刷新聊天记录数据
        mDefaultChatItems.clear()
        mChatItems.clear()
        mDefaultChatAdapter.notifyDataSetChanged()
        mChatAdapter.notifyDataSetChanged()

        setOfflineView()
    }

    /**
     * 根据isOfflineMode的值 进入离线模式/直播界面
     */
    private fun setOfflineView() {
        // Runs before isFreeMode is changed below. In offline mode the mask is hidden anyway,
        // because switchMaskView checks isOfflineMode first.
        switchMaskView()
        if (isOfflineMode) {
            // Leaves audio, the TRTC room and the IM group, and logs out, so nothing more arrives
            // while offline.
            exitTx()
            isFreeMode = true
            text_offline?.visibility = View.VISIBLE
            if (mLive.appointmentEnabled) {
                appointment_layout?.visibility = View.VISIBLE
            }
            if (mProduct?.type == EnumProductType.TYPE_PANO.type) {
                text_offline_pano_name?.visibility = View.VISIBLE
                text_offline_pano_name?.text = mProduct?.pano?.name
            } else {
                text_offline_pano_name?.visibility = View.GONE
            }
            mic_check?.visibility = View.GONE
            mark_check?.visibility = View.GONE
            host_layout?.visibility = View.GONE
            product_layout?.visibility = View.GONE
            user_count_text?.visibility = View.GONE
            no_talk_text?.visibility = View.GONE
            user_recycler_view?.visibility = View.GONE
            prompt_text?.visibility = View.GONE
            chat_layout?.visibility = View.GONE
            updateChatShowStatus()
            chat_text_layout?.visibility = View.GONE
            pano_view?.krpSetFreeControlMode(true)
            pano_view?.setMapClickable(true)
            pano_view?.setHotSpotClickable(true)
            pano_view?.setSceneBtnMode(true)
            share_img?.setImageResource(R.mipmap.ic_live_share)
            close_img?.setImageResource(R.mipmap.ic_live_quit)
            // If a preview image is open, the return button is shown, because offline browsing is
            // free.
            if (album_img_scl.isShown) {
                return_album_layout?.visibility = View.VISIBLE
            }

            if (isShowOfflinePrompt) {
                isShowOfflinePrompt = false
                showOneActionDialog(
                        getString(R.string.live_dialog_host_offline_title),
                        getString(R.string.live_dialog_host_offline_message),
                        getString(R.string.live_dialog_watch_offline))
            }

            // Schedules the next info check in one minute. The pending prompt hide is also
            // cancelled, as the prompt has already been hidden.
            isShowStartLivePrompt = true
            mHandler.removeCallbacks(mLoadDataRunnable)
            mHandler.removeCallbacks(mPromptRunnable)
            mHandler.postDelayed(mLoadDataRunnable, REFRESH_DATA_DELAY_MILLIS)
        } else {
            // A signature is fetched only when IM is logged out, which avoids a second login when
            // live info refreshes during a session.
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                mPresenter?.getUserSig(mUserId)
            }
            text_offline?.visibility = View.GONE
            text_offline_pano_name?.visibility = View.GONE
            appointment_layout?.visibility = View.GONE
            mic_check?.visibility = View.VISIBLE
            mark_check?.visibility = View.VISIBLE
            host_layout?.visibility = View.VISIBLE
            user_count_text?.visibility = View.VISIBLE
            no_talk_text?.visibility = View.VISIBLE
            user_recycler_view?.visibility = View.VISIBLE
            chat_layout?.visibility = View.VISIBLE
            chat_text_layout?.visibility = View.VISIBLE
            pano_view?.setSceneBtnMode(false)
            share_img?.setImageResource(R.mipmap.ic_live_default_share)
            close_img?.setImageResource(R.mipmap.ic_room_quit)
            // The speaker list is emptied and is refilled by the next updateUsersView.
            mUserItems.clear()
            isShowStartLivePrompt = false
        }
    }

    /**
     * 刷新商品界面数据
     */
    private fun updateProductView() {
        // With no current product nothing is drawn.
        val product = mProduct ?: return
        product_name_text?.text = product.name
        if (product.type == EnumProductType.TYPE_ALBUM.type) {
            pano_view?.visibility = View.GONE
            pano_view?.hideHotSpot()
            // Album products cannot be marked, so a checked mark toggle is cleared along with the
            // mask and pano mark mode.
            if (mark_check.isChecked) {
                mark_check?.isChecked = false
                switchMaskView()
                pano_view?.exitMarkMode()
            }
            mAlbumItems.clear()
            // Sorted by each asset's sort field, the same order used for the preview list below.
            mAlbumItems.addAll(product.assets.sortedBy { it.sort })
            mAlbumAdapter.notifyDataSetChanged()
            img_album_empty?.visibility = if (mAlbumItems.isEmpty()) View.VISIBLE else View.GONE


            mImgPreviewItems.clear()
            mImgPreviewItems.addAll(product.assets.sortedBy { it.sort })
            mImgPreviewAdapter.notifyDataSetChanged()
            // A matching mImgId opens the pager on that image and returns. If no asset matches, or
            // the id is -1, the grid is shown.
            if (mImgId != -1) {
                mImgPreviewItems.forEachIndexed { index, assetBean ->
                    if (assetBean.id == mImgId) {
                        img_view_pager?.setCurrentItem(index, false)
                        showImgView()
                        return
                    }
                }
            }
            showImgView(false)
        } else {
            pano_view?.visibility = View.VISIBLE
            album_layout?.visibility = View.GONE
            pano_view?.apply {
                setPanoBean(mProduct?.pano)
            }
            // Pano products hide the album and load the recorded or default scene, then update the
            // scene button.
            loadPanoScene()
            updateSceneBtnStatus()
        }
    }

    /**
     * 更改图集界面视图显示状态
     * @param isShow:true:图片预览界面
     *              false:图片列表界面
     */
    private fun showImgView(isShow: Boolean = true) {
        album_layout?.visibility = View.VISIBLE
        if (isShow) {
            album_img_scl?.visibility = View.VISIBLE
            // The return-to-grid button appears only in free or offline mode, because in host mode
            // the host controls which view is open.
            if (isFreeMode || isOfflineMode) {
                return_album_layout?.visibility = View.VISIBLE
            } else {
                return_album_layout?.visibility = View.GONE
            }
            album_recycler_view?.visibility = View.GONE
        } else {
            album_img_scl?.visibility = View.GONE
            return_album_layout?.visibility = View.GONE
            album_recycler_view?.visibility = View.VISIBLE
        }
    }

    /**
     * 进入全景模式
     */
    private fun loadPanoScene() {
        // -1 means no scene has been recorded, so the pano's default scene id is used and stored.
        if (mSceneId == -1) {
            mSceneId = mProduct?.pano.getDefaultSceneId()
        }
        pano_view?.loadScene(mSceneId)
    }

    /**
     * 解析im消息
     */
    private fun checkRecvGroupMsg(userId: String, text: String) {
        // Bad JSON, a missing payload array, an empty payload or a failed number parse all throw.
        // The catch below then drops the whole message.
        try {
            val jsonObject = JSONObject(text)
            val payload = ArrayList<Any>()
            val payloadArray = jsonObject.optJSONArray("payload")
            for (index in 0 until payloadArray.length()) {
                payload.add(payloadArray.get(index))
            }
            val msgObject = RoomImMsgBean(
                    type = jsonObject.optInt("type"),
                    action = jsonObject.optInt("action"),
                    to = jsonObject.optString("to"),
                    payload = payload
            )
            // Accepted when "to" is blank, meaning a broadcast, or equals this user's id.
            if (msgObject.to.isBlank() || msgObject.to == mUserId) {
                // The sender must be the host (room id), the authorized user sending a krpano
                // command (type 1, action 1), or anyone sending a chat message (type 0, action
                // 15).
                if (userId == mLive.id.toString()
                        || (msgObject.type == 1 && msgObject.action == 1 && userId == mAuthorizeUserId)
                        || (msgObject.type == 0 && msgObject.action == 15)) {
                    when (msgObject.type) {

                        //商品及房间消息
                        0 -> {
                            when (msgObject.action) {
                                //产品切换
                                0 -> {
                                    // payload[0] is the product id and the optional payload[1] is
                                    // a scene id for panos or an image id for albums. For example,
                                    // ["12","3"] selects product 12 with id 3, and a non-numeric
                                    // second value becomes -1.
                                    val productId = msgObject.payload[0].toString().toInt()
                                    val defaultSceneId = if (msgObject.payload.size > 1) {
                                        msgObject.payload[1].toString().toIntOrNull()
                                    } else {
                                        -1
                                    }

                                    //检查是否是当前商品
                                    if (mProduct?.id == productId) {
                                        // The same product only updates the scene or image
                                        // position and then redraws.
                                        if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                            mImgId = defaultSceneId ?: -1
                                        } else {
                                            mSceneId = defaultSceneId ?: -1
                                        }
                                        updateProductView()
                                    } else {
                                        // A product id not found in mLive.products is ignored.
                                        mLive.products.forEach {
                                            if (it.id == productId) {
                                                mProduct = it
                                                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                                    mImgId = defaultSceneId ?: -1
                                                } else {
                                                    mSceneId = defaultSceneId ?: -1
                                                }
                                                updateProductView()
                                                return
                                            }
                                        }
                                    }
                                }

                                //关闭房间
                                -1 -> {
                                    if (!mEndDialog.isShowing) {
                                        mEndDialog.show()
                                    }
                                    enterOfflineMode()
                                }

                                //用户端被踢出房间
                                1 -> {
                                    // Leaves at once, saves a timestamped record so loadData
                                    // blocks re-entry for 10 minutes, then shows the quit dialog.
                                    exitTx()
                                    val kickOutTimeBeans = Hawk.get("key_kick_out_recode", ArrayList<kickOutRecordBean>())
                                    kickOutTimeBeans.add(kickOutRecordBean(mLive.id, System.currentTimeMillis()))
                                    Hawk.put("key_kick_out_recode", kickOutTimeBeans)
                                    showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                                }

                                //麦克风状态打开
                                3 -> {
                                    // An open request is ignored if the mic is already on.
                                    // Otherwise the user is asked, and confirming goes through
                                    // mic_check's listener.
                                    if (mic_check?.isChecked == true) {
                                        return
                                    }
                                    showTwoActionDialog(
                                            getString(R.string.live_dialog_open_mic),
                                            positiveText = getString(R.string.open)) {
                                        mic_check?.isChecked = true
                                    }
                                }

                                //麦克风状态关闭
                                4 -> {
                                    if (mic_check?.isChecked == false) {
                                        return
                                    }
                                    // Closing needs no confirmation. Setting the toggle runs the
                                    // same mic listener.
                                    mic_check?.isChecked = false
                                }

                                //文本提示
                                7 -> {
                                    // payload[1], when present, is the duration in ms, falling
                                    // back to 2000 if it does not parse.
                                    showPrompt(msgObject.payload[0].toString(),
                                            if(msgObject.payload.size > 1) msgObject.payload[1].toString().toLongOrDefault(DELAY_MILLIS) else DELAY_MILLIS)
                                }

                                //主播端状态文本
                                8 -> {
                                    status_text?.text = msgObject.payload[0].toString()
                                }

                                //用户列表
                                9 -> {
                                    mUsersList.clear()
                                    // Each user's last value counts down from the payload size.
                                    // For example, four users get 4, 3, 2 and 1, so the host's
                                    // order is kept as an ordering key.
                                    msgObject.payload.forEachIndexed { index, payload ->
                                        val roomUser = Gson().fromJson(payload.toString(), RoomImMsgUserBean::class.java)
                                        mUsersList.add(RoomUserBean(
                                                roomUser.UserID,
                                                roomUser.nick,
                                                roomUser.avatar,
                                                false,
                                                false,
                                                (msgObject.payload.size - index).toLong())
                                        )
                                    }
                                    updateUsersView()
                                }

                                //房间状态 true自由 false主播
                                10 -> {
                                    // The string "true" selects free mode. Any other value selects
                                    // host mode.
                                    isFreeMode = msgObject.payload[0].toString().toBoolean()
                                    pano_view?.setMapClickable(isFreeMode)
                                    pano_view?.setHotSpotClickable(isFreeMode)
                                    pano_view?.krpSetFreeControlMode(isFreeMode)
                                    updateSceneBtnStatus()
                                    switchMaskView()
                                    if (isFreeMode) {
                                        showPrompt(getString(R.string.live_is_free_mode), DELAY_MILLIS)
                                        host_text?.text = getString(R.string.room_free)
                                        product_layout?.visibility = View.VISIBLE
                                        if (album_img_scl.isShown) {
                                            return_album_layout?.visibility = View.VISIBLE
                                        }
                                        if (mark_check.isChecked) {
                                            mark_check?.isChecked = false
                                            switchMaskView()
                                            pano_view?.exitMarkMode()
                                        }
                                        // Entering free mode clears zooms on the album preview and
                                        // hotspot image, and leaves any image the host opened.
                                        mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), this)
                                        pano_view?.setHotspotImgMatrix(ImgMatrixBean())
                                        if (mImgId != -1) {
                                            mImgId = -1
                                            updateProductView()
                                        }
                                    } else {
                                        // Names longer than 10 characters are cut to 10 and
                                        // followed by "...". For example, a 12-character name
                                        // keeps its first 10.
                                        val hostName = if (mLive.presenter.length > 10) {
                                            "${mLive.presenter.substring(0, 10)}..."
                                        } else {
                                            mLive.presenter
                                        }
                                        showPrompt(getString(R.string.live_is_hosting, hostName), DELAY_MILLIS)
                                        host_text?.text = getString(R.string.room_host)
                                        product_layout?.visibility = View.GONE
                                        // Host mode hides product switching and closes the product
                                        // sheet.
                                        mProductsBottomSheet.dismiss()
                                    }
                                }

                                //房间本身信息的刷新
                                11 -> {
                                    // Refetches room info without the extra flag used on entry.
                                    mPresenter?.getLiveInfo(mLive.id)
                                }
                                //用户进入房间提示
                                12 -> {
                                    addUserEnterView(msgObject.payload[0].toString())
                                }
                                //聊天记录
                                14 -> {
                                    mChatItems.clear()
                                    // Received newest first, so it is reversed to put the oldest
                                    // at the top.
                                    msgObject.payload.reversed().forEach { payload ->
                                        val roomUser = Gson().fromJson(payload.toString(), LiveChatMsgBean::class.java)
                                        mChatItems.add(roomUser)
                                    }
                                    updateChatList()
                                }
                                //聊天消息
                                15 -> {
                                    val roomUser = Gson().fromJson(msgObject.payload[0].toString(), LiveChatMsgBean::class.java)
                                    mChatItems.add(roomUser)
                                    updateChatList()
                                }
                                //授权控制权
                                19 -> mAuthorizeUserId = msgObject.payload[0].toString()
                                //取消控制权
                                20 -> mAuthorizeUserId = ""
                            }
                        }

                        //全景交互
                        1 -> {
                            when (msgObject.action) {
                                //krpano指令
                                1 -> pano_view?.callKrpano(msgObject.payload[0].toString())

                                //展示小地图
                                3 -> pano_view?.showMap()

                                //关闭小地图
                                4 -> pano_view?.hideMap()

                                //展示巨幕地图
                                5 -> pano_view?.showBigMap()

                                //关闭巨幕地图
                                6 -> pano_view?.hideBigMap()

                                //地图缩放定位
                                7 -> {
                                    // The map scale box comes from a JSON object. Missing fields
                                    // default to x and y 0 and width and height 1, which is the
                                    // whole map.
                                    val json = JSONObject(msgObject.payload[0].toString())
                                    val rX = json.optDouble("rX", 0.0).toFloat()
                                    val rY = json.optDouble("rY", 0.0).toFloat()
                                    val rW = json.optDouble("rW", 1.0).toFloat()
                                    val rH = json.optDouble("rH", 1.0).toFloat()
                                    pano_view?.setMapScale(rX, rY, rW, rH)
                                }

                                //展示点位信息
                                8 -> {
                                    pano_view?.showHotSpot(mLive.getHotspotData(msgObject.payload[0].toString()))
                                }

                                //关闭点位信息
                                9 -> pano_view?.hideHotSpot()

                                //切换点位图片
                                10 -> {
                                    // A non-numeric index becomes -1, which is passed through to
                                    // switchHotspotImg.
                                    val index = msgObject.payload[0].toString().toIntOrNull()
                                    pano_view?.switchHotspotImg(index ?: -1)
                                }

                                //调整点位图片
                                11 -> {
                                    // Same box format as the map: missing fields give 0, 0, 1, 1.
                                    val json = JSONObject(msgObject.payload[0].toString())
                                    val rX = json.optDouble("rX", 0.0).toFloat()
                                    val rY = json.optDouble("rY", 0.0).toFloat()
                                    val rW = json.optDouble("rW", 1.0).toFloat()
                                    val rH = json.optDouble("rH", 1.0).toFloat()
                                    pano_view?.setHotspotImgMatrix(ImgMatrixBean(rX, rY, rW, rH))
                                }

                                //播放音频
                                14 -> pano_view?.playHotspotAudio(true)

                                //暂停音频
                                15 -> pano_view?.playHotspotAudio(false)
                            }
                        }

                        //相册交互
                        2 -> {
                            when (msgObject.action) {
                                //切换图集展示
                                0 -> {
                                    // Finds the first asset whose url is contained in payload[0].
                                    // If it is already showing, nothing happens. Otherwise it is
                                    // recorded and opened.
                                    mImgPreviewItems.forEach {
                                        if (msgObject.payload[0].toString().contains(it.url)) {
                                            if (mImgId == it.id) {
                                                return
                                            } else {
                                                mImgId = it.id
                                                updateProductView()
                                            }
                                            return
                                        }
                                    }
                                }

                                //切换回相册展示
                                1 -> {
                                    // Clears the open image so updateProductView shows the grid.
                                    mImgId = -1
                                    updateProductView()
                                }

                                //展示局部详情图
                                2 -> {
                                    val json = JSONObject(msgObject.payload[0].toString())
                                    val rX = json.optDouble("rX", 0.0).toFloat()
                                    val rY = json.optDouble("rY", 0.0).toFloat()
                                    val rW = json.optDouble("rW", 1.0).toFloat()
                                    val rH = json.optDouble("rH", 1.0).toFloat()
                                    val matrix = ImgMatrixBean(rX, rY, rW, rH)
                                    mAlbumPreviewBinder.setMatrix(matrix, this)
                                }

                                //比例定位图集
                                3 -> {
                                    // Scrolls to a fraction of the album height. For example, rY
                                    // 0.5 with range 2000 px and offset 300 px scrolls by 700 px.
                                    // A non-numeric value counts as 0, which scrolls back to the
                                    // top.
                                    val rY = msgObject.payload[0].toString().toDoubleOrNull() ?: 0.0
                                    val recyclerView = album_recycler_view
                                    val dY = rY * recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset()
                                    album_recycler_view?.smoothScrollBy(0, dY.toInt())
                                }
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
     * 刷新语音用户视图并排序
     */
    private fun updateUsersView() {
        // Sorted by RoomUserBean's own ordering. The talking host goes first and counts toward the
        // three-slot cap, so at most three talkers show.
        mUsersList.sort()
        mUserItems.clear()
        if (mHostUserBean.isUserTalk) {//主播永远在第一位
            mUserItems.add(mHostUserBean)
        }
        mUsersList.forEach {
            if (it.isUserTalk) {
                if (mUserItems.size < 3) {
                    mUserItems.add(it)
                }
            }
        }
        mUserAdapter.notifyDataSetChanged()
        // The "nobody talking" text appears only in live mode when no one is shown.
        no_talk_text?.visibility = if (mUserItems.isEmpty() && !isOfflineMode) View.VISIBLE else View.GONE
        // The count is capped for display. For example, 1200 users shows 999.
        user_count_text?.text = if (mUsersList.size >= 999)
            getString(R.string.room_user_count, 999)
        else
            getString(R.string.room_user_count, mUsersList.size)
    }

    /**
     * 刷新聊天消息列表并排序
     */
    private fun updateChatList() {
        mChatAdapter.apply {
            notifyDataSetChanged()
        }
        if (mChatItems.isNotEmpty()) {
            // Scrolls the full list to its newest entry whenever there is one.
            chat_list?.scrollToPosition(mChatItems.size - 1)
        }

        mDefaultChatItems.clear()
        // The default view keeps the last three messages oldest-first. For example, with A to E
        // the reversed list is E D C B A, so items[2], items[1] and items[0] give C, D, E.
        if (mChatItems.size <= 3) {
            mDefaultChatItems.addAll(mChatItems)
        } else {
            val items = mChatItems.reversed()
            mDefaultChatItems.add(0, items[2])
            mDefaultChatItems.add(1, items[1])
            mDefaultChatItems.add(2, items[0])
        }
        mDefaultChatAdapter.notifyDataSetChanged()
        // "More" appears only when three lines are shown, meaning there may be older messages.
        chat_more_text?.visibility = if (mDefaultChatItems.size < 3) View.GONE else View.VISIBLE
    }

    /**
     * 更新聊天视图的显示效果
     */
    internal fun updateChatShowStatus(isShowDefault: Boolean = true, isShowEdit: Boolean = false) {
        // Default mode shows three lines. Otherwise the full list is shown, and the edit row and
        // keyboard only when isShowEdit is true.
        if (isShowDefault) {
            chat_default_layout?.visibility = View.VISIBLE
            chat_list_layout?.visibility = View.GONE
            chat_edit_layout?.visibility = View.GONE
            chat_edit?.hideKeyboard()
        } else {
            chat_default_layout?.visibility = View.GONE
            chat_list_layout?.visibility = View.VISIBLE
            chat_list?.scrollToPosition(mChatItems.size - 1)
            if (isShowEdit) {
                chat_edit_layout?.visibility = View.VISIBLE
                chat_edit?.showKeyboard()
            } else {
                chat_edit_layout?.visibility = View.GONE
                chat_edit?.hideKeyboard()
            }
        }
        // Chat visibility changes whether the scene button shows in free mode, so the button is
        // updated after every change.
        updateSceneBtnStatus()
    }

    /**
     * 更新全景中全景切换按钮状态
     */
    private fun updateSceneBtnStatus() {
        // The scene button always shows offline, shows in free mode unless the full chat list is
        // open, and is hidden in host mode.
        if (isOfflineMode) {
            pano_view?.isShowSceneBtn(true)
        } else if (isFreeMode) {
            if (chat_list_layout != null && chat_list_layout.visibility == View.VISIBLE) {
                pano_view?.isShowSceneBtn(false)
            } else {
                pano_view?.isShowSceneBtn(true)
            }
        } else {
            pano_view?.isShowSceneBtn(false)
        }
    }

    /**
     * 查找lists如果有相同id 则返回当前id的userBean
     */
    private fun getSameUserBean(userId: String): RoomUserBean? {
        // Returns the first entry with a matching id, or null when the user is not in the host's
        // list.
        synchronized(mUsersList) {
            mUsersList.forEach {
                if (it.userId == userId) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * 创建退出提示弹框
     */
    fun showQuitDialog(message: String) {
        // Skipped while finishing. The dialog's single action closes the activity.
        if (!isFinishing) {
            showOneActionDialog(message) {
                finish()
            }
        }
    }

    /**
     * 展示麦克风使用提示文本框
     */
    private fun showMicPrompt(isOpen: Boolean) {
        // Hides the other two small prompts and cancels their timers, so only the mic prompt is
        // visible until its 2 s hide.
        if (mark_prompt_text.isShown) {
            mark_prompt_text?.visibility = View.GONE
            mHandler.removeCallbacks(mMarkRunnable)
        }
        if (mark_unclick_prompt_text.isShown) {
            mark_unclick_prompt_text?.visibility = View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        mic_prompt_text?.text = getString(if (isOpen) R.string.room_mic_is_on else R.string.room_mic_is_off)
        mic_prompt_text?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.postDelayed(mMicRunnable, DELAY_MILLIS)
    }

    /**
     * 展示打点使用提示文本框
     */
    private fun showMarkPrompt(isOpen: Boolean) {
        // Same exclusion as showMicPrompt, with the mark prompt kept visible.
        if (mic_prompt_text.isShown) {
            mic_prompt_text?.visibility = View.GONE
            mHandler.removeCallbacks(mMicRunnable)
        }
        if (mark_unclick_prompt_text.isShown) {
            mark_unclick_prompt_text?.visibility = View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        mark_prompt_text?.text = getString(if (isOpen) R.string.room_mark_is_on else R.string.room_mark_is_off)
        mark_prompt_text?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.postDelayed(mMarkRunnable, DELAY_MILLIS)
    }

    /**
     * 显示live预览框顶部的提示文字
     * @param text:文本消息 为空内容直接消失  不写按照默认2s显示
     * @param delay:倒数显示时长
     */
    private fun showPrompt(text: String = "", delay: Long = DELAY_MILLIS) {
        // Empty text hides the prompt and resets mPromptDelay. mPromptRunnable calls this with no
        // arguments, which is how a timed prompt hides itself.
        mHandler.removeCallbacks(mPromptRunnable)
        if (text.isEmpty()) {
            prompt_text?.visibility = View.GONE
            mPromptDelay = 0L
        } else {
            prompt_text?.text = text
            prompt_text?.visibility = View.VISIBLE
            mPromptDelay = delay
            // The hide is posted after the given delay, unless the delay is larger than the
            // current epoch time in ms, in which case that time is used.
            mHandler.postDelayed(mPromptRunnable, if (delay > System.currentTimeMillis()) System.currentTimeMillis() else delay)
        }
    }

    /**
     * 添加用户进入房间提示
     */
    private fun addUserEnterView(nickname: String) {
        // Blank nicknames add no notice, so no removal is posted for them.
        if (nickname.isBlank()) {
            return
        }
        val textView = TextView(this)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 10f
        textView.setShadowLayer(5f, 0f, 5f, Color.BLACK)
        textView.setPadding(0, 0, dip(5), dip(5))
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.MIDDLE
        textView.text = getString(R.string.room_user_enter_room, nickname)
        user_enter_layout?.addView(textView)

        // One removal per added notice keeps the stack matched to the notices posted.
        mHandler.postDelayed(mUserEnterRunnable, DELAY_MILLIS)
    }

    /**
     * 返回相册集合列表
     */
    fun backAlbumList() {
        // Shows the grid and hides the preview and return button without changing mImgId.
        album_img_scl?.visibility = View.GONE
        return_album_layout?.visibility = View.GONE
        album_recycler_view?.visibility = View.VISIBLE
    }

    /**
     * 退出腾讯云
     */
    private fun exitTx() {
        // Stops local audio, exits TRTC, quits the group and logs out. It runs on offline entry,
        // on a kick and in onDestroy.
        mTRTCCloud?.stopLocalAudio()
        mTRTCCloud?.exitRoom()
        V2TIMManager.getInstance().quitGroup(mLive.id.toString(), null)
        V2TIMManager.getInstance().logout(null)
    }

    /**
     * 登录IM
     */
    private fun loginIm() {
        // An already logged-in session skips login and goes straight to joining the group.
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            joinGroup()
        } else {
            V2TIMManager.getInstance().login(mUserId, mUserSigBean.userSig, object : V2TIMCallback {
                override fun onSuccess() {
                    joinGroup()
                }

                override fun onError(code: Int, desc: String?) {
                    showQuitDialog(desc ?: getString(R.string.live_join_room_error))
                }
            })
        }
    }

    /**
     * 加入房间
     */
    private fun joinGroup() {
        val v2TIMUserFullInfo = V2TIMUserFullInfo()
        // Nickname and, for logged-in users with an avatar, the full avatar URL are set before
        // joining, so others see them in the room. Each failure along the chain ends in the quit
        // dialog.
        v2TIMUserFullInfo.setNickname(mNickname)
        if (UserUtil.isLogin() && !UserUtil.getAvatar().isBlank()) {
            v2TIMUserFullInfo.faceUrl = "${Constants.URL_MEDIA_BASE}${UserUtil.getAvatar()}"
        }
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback {
            override fun onSuccess() {
                V2TIMManager.getInstance().joinGroup(mLive.id.toString(), null, object : V2TIMCallback {
                    override fun onSuccess() {
                        // Joining the IM group first is required, so that host commands reach this
                        // user before TRTC audio starts.
                        enterRoom()
                    }

                    override fun onError(code: Int, desc: String?) {
                        showQuitDialog(desc ?: getString(R.string.live_join_room_error))
                    }
                })
            }

            override fun onError(code: Int, desc: String?) {
                showQuitDialog(desc ?: getString(R.string.live_join_room_error))
            }
        })
    }

    /**
     * 进入房间
     */
    fun enterRoom() {
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = BaseUrl.TX_APP_ID
        params.userId = mUserId
        params.roomId = mLive.id
        params.userSig = mUserSigBean.userSig
        // Uses the stored signature from getUserSigSuccess and the room id as the numeric TRTC
        // room.
        params.role = 20
        // Volume reports every 1000 ms drive the speaker strip and mic icon in onUserVoiceVolume.
        mTRTCCloud?.enableAudioVolumeEvaluation(1000)//开启音量回调，间隔1000ms
        mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        // Audio goes through the speaker in the audio-call scene. Success or failure comes back
        // through onEnterRoom.
        mTRTCCloud?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }

    /**
     * 获取用户id  已登录为user_app_android_用户id  未登录为user_app_android_时间戳
     */
    private fun getLiveUserId(): String {
        // Logged-in users get "user_app_android_" plus their account id. Guests get the prefix
        // plus the current epoch ms, fixed once through the lazy mUserId.
        return if (UserUtil.isLogin()) {
            "user_app_android_${UserUtil.getId()}"
        } else {
            "user_app_android_${System.currentTimeMillis()}"
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        // Failure tips are skipped once the activity is finishing.
        if (isFinishing) {
            return
        }
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    //授权完成
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_AUDIO -> {
                // Granting RECORD_AUDIO continues to the entry info fetch. Denying it, or an empty
                // result, ends in the quit dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPresenter?.getLiveInfo(mLive.id, true)
                } else {
                    showQuitDialog(getString(R.string.room_permission_error_text))
                }
            }
        }
    }

    //页面展示
    override fun onResume() {
        super.onResume()
        // Forwards lifecycle events so the panorama view can pause and resume with the activity.
        pano_view?.onResume()
    }

    //页面暂停
    override fun onPause() {
        super.onPause()
        pano_view?.onPause()
    }

    //页面销毁
    override fun onDestroy() {
        // Leaves IM and TRTC first, then removes listeners and cancels every timed runnable, so no
        // callback touches views after the activity is destroyed.
        exitTx()//退出房间
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(mImMsgListener)
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.removeCallbacks(mAlbumMarkRunnable)
        mHandler.removeCallbacks(mLoadDataRunnable)
        mHandler.removeCallbacks(mPromptRunnable)
        mHandler.removeCallbacks(mUserEnterRunnable)
        pano_view?.onDestroy()
        // The TRTC listener is cleared before the shared instance is destroyed, so no late
        // callback reaches this activity.
        mTRTCCloud?.setListener(null)
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()
        ImMsgExt.groupId = ""
        window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalListener)
        super.onDestroy()
    }

    @Subscribe
    fun onLoadProduct(event: RoomProductSwitchEvent) {
        // Product switches from the sheet apply only in free mode, and always start at the new
        // pano's default scene.
        if (isFreeMode) {
            mProduct = event.productBean
            mSceneId = mProduct?.pano.getDefaultSceneId()
            updateProductView()
        }
    }

    @Subscribe
    fun onImExpired(event: ImUserSigExpiredEvent) {
        // An expired IM signature moves the user to offline mode behind a one-button notice.
        showOneActionDialog(
                getString(R.string.live_dialog_expired_message),
                positiveText = getString(R.string.live_dialog_enter_offline)
        )
        enterOfflineMode()
    }

    override fun onBackPressedSupport() {
        // A full-screen video player handles back first. Otherwise the user confirms before the
        // activity finishes.
        if (JzvdStd.backPress()) {
            return
        }
        showTwoActionDialog(
                getString(R.string.live_dialog_quit_live_message)) {
            finish()
        }
    }
}
