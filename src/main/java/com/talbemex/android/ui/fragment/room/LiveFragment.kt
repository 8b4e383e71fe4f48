package com.talbemex.android.ui.fragment.room

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createOneActionDialog
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showKeyboard
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.GridBottomSheet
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
import com.talbemex.android.enums.PanoViewMode
import com.talbemex.android.event.ImUserSigExpiredEvent
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.sendAlbumHideMsg
import com.talbemex.android.ext.sendAlbumMoveMsg
import com.talbemex.android.ext.sendAlbumShowMsg
import com.talbemex.android.ext.sendChatMsg
import com.talbemex.android.ext.sendKrpanoReadyMsg
import com.talbemex.android.ext.sendLoadProductMsg
import com.talbemex.android.ext.sendPanoBigMapMoveMsg
import com.talbemex.android.ext.sendPanoBigMapStatusMsg
import com.talbemex.android.ext.sendPanoHotspotImgMoveMsg
import com.talbemex.android.ext.sendPanoHotspotImgSwitchMsg
import com.talbemex.android.ext.sendPanoHotspotStatusMsg
import com.talbemex.android.ext.sendPanoKrpanoActionMsg
import com.talbemex.android.ext.sendPanoMapStatusMsg
import com.talbemex.android.ext.sendPanoSwitchImgGroupMsg
import com.talbemex.android.ext.sendPanoToggleEmbedVideoMsg
import com.talbemex.android.ext.sendShowTextLinkMsg
import com.talbemex.android.ext.sendUserReadyMsg
import com.talbemex.android.ext.showMarkVideoDialog
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.ui.multitype.room.RoomChatBinder
import com.talbemex.android.ui.multitype.room.RoomDefaultChatBinder
import com.talbemex.android.ui.multitype.room.RoomUserBinder
import com.talbemex.android.util.UserUtil
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.ArrayList
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_live.*
import kotlinx.android.synthetic.main.fragment_live.view.*
import okhttp3.internal.toLongOrDefault
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Implements ILiveView so LivePresenter can deliver live info, user signatures and failures back
 * here. Many methods cast activity to LivePlaybackActivity without a check, so the fragment must
 * be hosted by that activity or those calls throw ClassCastException.
 */
class LiveFragment : BaseMvpFragment<LivePresenter>(false), ILiveView {

    companion object {
        /**
         * Tags of the three entries of the more-functions sheet, added in this order by
         * initMoreBottomSheet; cancelControlView relabels entry 1, the control entry, when control
         * is granted or withdrawn.
         */
        const val TAG_SHARE = 0
        const val TAG_CONTROL = 1
        const val TAG_QRCODE = 2
        /**
         * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000, the same span initLoad writes out
         * when it checks kick-out records.
         */
        const val KICK_OUT_TIME = (10 * 60 * 1000).toLong()
        /**
         * How long the mic, mark and unclickable-mark prompts and each user-enter line stay before
         * their runnables are run by mHandler.
         */
        const val DELAY_MILLIS = 2000L
        /**
         * Wait after the viewer stops touching the panorama before mKrpanoInteractiveRunnable is
         * run, posted from krpUserDeactiveCallback.
         */
        const val KRPANO_VIEW_DEACTIVE_TIME = 1000L
        //音频权限
        const val PERMISSIONS_AUDIO = 1
        /**
         * Builds the argument bundle read back by initData; the live bean is stored only when
         * non-null and a null nickname becomes an empty string, while the password is stored as
         * given.
         */
        fun newInstance(live: LiveBean?, mNickname: String?, roomPassword: String): LiveFragment {
            val fragment = LiveFragment()
            val args = Bundle()
            if (live != null) {
                args.putSerializable("key_live_info", live)
            }
            args.putString("key_user_nickname", mNickname ?: "")
            args.putString("key_room_password", roomPassword)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getPageName(): String = "直播观看页"

    override fun getUi(): Int = R.layout.fragment_live

    /**
     * Current panorama scene id; -1 means none chosen yet, and loadPanoScene then replaces it with
     * the product's default scene. enterOfflineMode and message type 0 action 0 reset or overwrite
     * it.
     */
    private var mSceneId = -1
    //是否体验模式
    internal var isFreeMode = false
    //是否离线模式
    internal var isOfflineMode = false
    //是否允许VR操作
    internal var isPanoInteractive = false
    //定位重复次数
    private var mSendPanoMapMsgCount = 0
    /**
     * Throttle counters for the big-map and hotspot-image move messages; see bigMapChangedCallback
     * and hotspotImgChangedCallback for how they cycle.
     */
    private var mSendPanoHotspotMsgCount = 0
    internal var mSendImgMsgCount = 0
    //上一次的水平、垂直速度
    internal var mLastHSpeed = 0F
    /**
     * Last movement speeds received in type 1 action 20; they are stored even while
     * isPanoInteractive blocks applying them.
     */
    internal var mLastVSpeed = 0F
    /**
     * Last lookto command, either built here by the controlling viewer or received in type 1
     * action 1; it is kept even when the viewer's own touch stops it from being applied.
     */
    internal var mLastKrLookToMsg = ""

    //提示延时
    internal var mPromptDelay = 0L
    //VR图片id
    internal var mImgId = -1
    /**房间详情信息*/
    internal lateinit var mLive: LiveBean
    /**
     * Product currently on screen; stays null until initData finds a non-empty product list, and
     * several methods (sceneChangedCallback, updateProductView) dereference it with !!.
     */
    private var mProduct: ProductBean? = null
    /**直播间用户*/
    private lateinit var mUserItems: ArrayList<RoomUserBean>
    /**
     * Host entry whose user id is the live id as a string; TRTC voice and audio callbacks match
     * that id to mark the host as talking or muted.
     */
    private lateinit var mHostUserBean: RoomUserBean
    /**
     * Adapter over mUserItems, the short list of users currently talking that updateUsersView
     * rebuilds.
     */
    private lateinit var mUserAdapter: MultiTypeAdapter
    /**全景图·相册*/
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    /**
     * Adapter over mAlbumItems, the album grid; the same assets in the same order fill
     * mImgPreviewItems.
     */
    private lateinit var mAlbumAdapter: MultiTypeAdapter

    /**
     * Nickname used for local chat messages and the IM profile; mRoomPassword is sent again when
     * group action 11 asks for fresh live info.
     */
    private var mNickname = ""
    private var mRoomPassword = ""
    //腾讯云
    private lateinit var mUserSigBean: UserSigBean
    /**
     * Kept as a field so onDestroy can remove the exact listener instance that initImListener
     * added.
     */
    private lateinit var mImMsgListener: V2TIMAdvancedMsgListener
    /**
     * Nullable so onDestroy can drop the reference after destroying the shared instance; every use
     * goes through ?.
     */
    private var mTRTCCloud: TRTCCloud? = null
    //授权麦的userId
    internal var mAuthorizeUserId = "" //最近一次授权用户id
    //==================== 懒加载变量 ====================/
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }
    //全景图·图片预览ViewPager
    private val mImgPreviewItems by lazy { ArrayList<AssetBean>() }
    /**
     * Pager adapter over mImgPreviewItems; updateProductView fills that list in the same sorted
     * order as the album grid so a grid position is also a pager index.
     */
    private val mImgPreviewAdapter by lazy {
        MultiTypeAdapter(mImgPreviewItems)
    }
    /**
     * One binder instance serves the whole pager, so every setMatrix call (from messages, control
     * changes and backAlbumList) reaches the image it displays.
     */
    private val mAlbumPreviewBinder by lazy {
        AlbumPreviewBinderFactory(this)()
    }

    //默认聊天内容
    private val mDefaultChatItems by lazy { ArrayList<LiveChatMsgBean>() }
    /**
     * Collapsed chat view; updateChatList keeps at most the three latest messages in it.
     */
    private val mDefaultChatAdapter by lazy {
        MultiTypeAdapter(
            mDefaultChatItems
        )
    }
    //房间聊天内容
    private val mChatItems by lazy { ArrayList<LiveChatMsgBean>() }
    /**
     * Full chat history shown when the chat list is expanded; filled from group actions 14 and 15
     * and from the viewer's own sent messages.
     */
    private val mChatAdapter by lazy { MultiTypeAdapter(mChatItems) }
    //更多功能弹窗
    private val mMoreBottomSheet by lazy { initMoreBottomSheet() }
    /**
     * Created on first access, which dereferences mProduct with !!, so mProduct must be set before
     * the sheet is first used.
     */
    private val mProductsBottomSheet by lazy {
        RoomProductsDialogFragment(
            -1, mProduct?.id!!
        )
    }

    /**
     * A single dialog instance lets the end-of-live paths check isShowing and avoid stacking
     * several end dialogs.
     */
    private val mEndDialog by lazy { mContext.createOneActionDialog(getString(R.string.live_dialog_end_message)) }
    /**
     * The same lazy instance is added to the decor view in initListener and removed in onDestroy;
     * removal only works on the identical instance.
     */
    private val mGlobalListener by lazy { globalListenerProvider()() }
    /**
     * Full room member list, replaced whenever group action 9 arrives; mUserItems is the visible
     * subset of talking users drawn from it.
     */
    private var mUsersList: ArrayList<RoomUserBean> = ArrayList()
    /**
     * Lazy, so getUserId runs once per fragment; a guest's time-based id therefore stays the same
     * for IM login, the TRTC room, message filtering and control checks.
     */
    internal val mUserId by lazy { getUserId() }
    /**
     * Runnables posted on mHandler for prompt hiding, user-enter lines and panorama interaction;
     * every one is removed in onDestroy.
     */
    private val mMicRunnable by lazy { micRunnableProvider()() }
    private val mMarkRunnable by lazy { markRunnableProvider()() }
    private val mAlbumMarkRunnable by lazy { MarkRunnableFactory(this)() }
    private val mPromptRunnable by lazy { promptRunnableProvider()() }
    private val mUserEnterRunnable by lazy { userEnterRunnableProvider()() }
    private val mKrpanoInteractiveRunnable by lazy { krpanoInteractiveRunnableProvider()() }
    /**
     * Makes initLoad run only on the first onSupportVisible.
     */
    private var isFirst = true
    /**
     * Held so onDestroy can call onDestroy on the panorama view after the fragment's view lookups
     * are no longer wanted.
     */
    private var mPanoView: PanoPreviewView? = null

    /**
     * Clearing the bundle after super discards everything saved, so a recreated fragment rebuilds
     * only from its arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //不保存任何状态
        outState.clear()
    }

    /**
     * Creates the presenter and points it back at this fragment so its results arrive through the
     * ILiveView methods.
     */
    override fun initPresenter() {
        mPresenter = LivePresenter()
        mPresenter.mView = this
    }

    /**
     * Reads the arguments stored by newInstance; mLive is lateinit and only set when a live bean
     * was stored, so later uses need that argument. It also registers for EventBus, sets the IM
     * group id to the live id and builds the host entry with mic and talking flags false.
     */
    override fun initData() {
        arguments!!.getSerializable("key_live_info")?.let { live ->
            mLive = live as LiveBean
        }
        mNickname = arguments!!.getString("key_user_nickname", "")
        mRoomPassword = arguments!!.getString("key_room_password", "")
        //ProductList 序列
        mLive.products.sort()

        // Paired with unregister in onDestroy; onLoadProduct and onImExpired depend on this
        // registration.
        EventBus.getDefault().register(this)
        //设置聊天室群id
        ImMsgExt.groupId = mLive.id.toString()
        // Shared TRTC instance for the whole process; onDestroy clears its listener and destroys
        // it.
        mTRTCCloud = TRTCCloud.sharedInstance(mContext)
        ImMsgExt.groupId = mLive.id.toString()
        // 设置正确的全景图
        if (mLive.products.isNotEmpty()) {
            // The first product after sorting is shown first; enterOfflineMode picks the same
            // index again.
            mProduct = mLive.products[0]
            // Uses view!!, so initData must run after the fragment view exists.
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.setPanoBean(
                mProduct?.pano)
        }
        //构建主播个人信息
        mHostUserBean = RoomUserBean(
            mLive.id.toString(),
            mLive.presenter, mLive.presenterAvatar ?: "",
            false, false,
            System.currentTimeMillis()
        )
    }

    /**
     * Builds views in order; each adapter is registered before any data can be pushed into it by
     * messages.
     */
    override fun initView() {
        initDefaultView()
        initUserRecyclerView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
        initDefaultChatList()
        // Keeps a reference for onDestroy, while the line after pushes full-screen content below
        // the status bar by its height.
        mPanoView = requireView().findViewById(R.id.pano_view)
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)
            ?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(mContext))
    }

    override fun initListener() {
        // Close is handled by QuitLiveListener, which receives this fragment.
        requireView().close_img?.onClick {
            QuitLiveListener(this@LiveFragment)(it)
        }
        // Opens the product sheet only when mProduct is set; the return@let skips show when it is
        // null.
        requireView().product_layout?.onClick {
            fragmentManager?.let {
                mProductsBottomSheet.show(it, "tag_room_goods_dialog", mLive.products, mProduct?.id ?: return@let)
            }
        }
        // 麦克风开关
        requireView().mic_check?.setOnCheckedChangeListener { _, isChecked ->
            requireView().mic_check?.background = mContext.getDrawable(R.drawable.selector_room_mic)
            // Starts or stops local audio capture in TRTC to follow the checkbox, then shows the
            // mic prompt for DELAY_MILLIS.
            if (isChecked) {
                mTRTCCloud?.startLocalAudio()
            } else {
                mTRTCCloud?.stopLocalAudio()
            }
            showMicPrompt(isChecked)
            // The viewer's own entry may be absent from mUsersList before the first user-list
            // message, in which case only the view is refreshed.
            val userBean = mUserId.getSameUserBean()
            userBean?.run {
                isOpenMic = isChecked
            }
            // Turning the mic off also clears the talking flag so the user drops out of the
            // talking list at once instead of at the next volume callback.
            if (!isChecked) {
                userBean?.run {
                    isUserTalk = false
                }
            }
            updateUsersView()
        }
        // 标注开关
        requireView().mark_check?.setOnCheckedChangeListener { _, isChecked ->
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                // Album products and free mode cannot be marked, so a check is reverted at once;
                // setting isChecked to false re-enters this listener, which then leaves through
                // the same branch.
                if (isChecked) {
                    requireView().mark_check?.isChecked = false
                }
                return@setOnCheckedChangeListener
            }
            // The mark video dialog appears whenever the stored key_room_mark flag is missing or
            // false.
            if (!Hawk.contains("key_room_mark") || !Hawk.get("key_room_mark", false)) {
                mContext.showMarkVideoDialog()
            }
            if (isChecked) {
                // Entering or leaving mark mode on the panorama follows the checkbox, then the
                // mark prompt is shown.
                requireView().pano_view?.enterMarkMode()
            } else {
                requireView().pano_view?.exitMarkMode()
            }
            showMarkPrompt(isChecked)
        }
        // 标注不可点击
        requireView().mark_check?.onClick {
            // Explains why marking is unavailable: the text differs for album products and free
            // mode, and the prompt hides after DELAY_MILLIS through mAlbumMarkRunnable.
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (requireView().mark_check.isChecked) {
                    requireView().mark_check?.isChecked = false
                }
                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                    requireView().mark_unclick_prompt_text.text = getString(R.string.room_album_cannot_mark)
                } else {
                    requireView().mark_unclick_prompt_text.text = getString(R.string.room_free_mode_cannot_mark)
                }
                // A prompt already on screen keeps its running timer rather than being reposted.
                if (requireView().mark_unclick_prompt_text.isShown) {
                    return@onClick
                }
                // The mic and mark prompts share this screen area, so any visible one is hidden
                // and its pending hide is cancelled first.
                if (requireView().mic_prompt_text.isShown) {
                    requireView().mic_prompt_text?.visibility = View.GONE
                    mHandler.removeCallbacks(mMicRunnable)
                }
                if (requireView().mark_prompt_text.isShown) {
                    requireView().mark_prompt_text?.visibility = View.GONE
                    mHandler.removeCallbacks(mMarkRunnable)
                }
                requireView().mark_unclick_prompt_text?.visibility = View.VISIBLE
                // Removing before posting leaves only one pending hide, so the prompt always lasts
                // a full DELAY_MILLIS from the last click.
                mHandler.removeCallbacks(mAlbumMarkRunnable)
                mHandler.postDelayed(mAlbumMarkRunnable, DELAY_MILLIS)
            }
        }
        // 从相册出来的标注页
        requireView().return_album_layout?.onClick {
            // Leaves the single-image view for the album grid; backAlbumList also tells the group
            // when this viewer holds control.
            backAlbumList()
        }
        requireView().album_img_scl?.setScrollListener(object : ScrollCloseLayout.OnScrollListener {
            override fun onLayoutClosed() {
                // Swipe-to-close only returns to the grid in free mode or for the controlling
                // viewer; other viewers stay on the image the host chose.
                if (isFreeMode || mAuthorizeUserId == mUserId) {
                    backAlbumList()
                }
            }
        })
        // 图片 自由模式下的问题 mask_view
        requireView().mask_view?.onClick {
            // Ignored in free mode, and also while the last prompt was shown with a delay of an
            // hour or more (3600000 ms), so a long-lived prompt is not replaced.
            if (isFreeMode || mPromptDelay >= 3600000) {
                return@onClick
            }
            showPrompt(getString(R.string.live_img_not_support_free_mode))
        }
        requireView().chat_more_text?.onClick {
            // Expands the full chat list without the editor.
            updateChatShowStatus(isShowDefault = false)
        }
        requireView().chat_text?.onClick {
            // Scene and text-group lists are closed first so they do not cover the chat editor.
            requireView().pano_view?.showSceneListView(false)
            requireView().pano_view?.showTextGroupView(false)
            updateChatShowStatus(isShowDefault = false, isShowEdit = true)
        }
        requireView().chat_close_img?.onClick {
            // Collapses back to the three-line default chat and hides the keyboard.
            updateChatShowStatus(isShowDefault = true)
        }
        requireView().chat_edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter turns red at 30 characters or more: 29 characters show gray, 30 show
                // red.
                val sLength = requireView().chat_edit.text!!.length
                if (sLength >= 30) {
                    requireView().chat_edit_count_text?.setTextColor(
                        ContextCompat.getColor(mContext, R.color.common_text_color_red)
                    )
                } else {
                    requireView().chat_edit_count_text?.setTextColor(
                        ContextCompat.getColor(mContext, R.color.common_text_color_gray)
                    )
                }
                requireView().chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, sLength)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // On send, blank text is ignored; otherwise the message goes to the group, the field is
        // cleared and a local copy is appended, since the sender's own message is not added from
        // the group here.
        requireView().chat_edit?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = v.text.toString()
                if (content.isNotBlank()) {
                    val chatBean = LiveChatMsgBean(mNickname, content)
                    activity?.sendChatMsg("", chatBean)
                    requireView().chat_edit?.setText("")
                    mChatItems.add(chatBean)
                    updateChatList()
                }
            }
            // Returns true for every editor action, so the keyboard never falls back to its
            // default handling.
            return@setOnEditorActionListener true
        }
        // Global layout listener on the decor view; onDestroy removes it.
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalListener)
        requireView().scene_choose_btn?.onClick {
            requireView().pano_view?.showSceneListView(true)
        }
        requireView().mark_group_btn?.onClick {
            requireView().pano_view?.showTextGroupView(true)
        }
        // Handing control back goes through CancelControlListener, which receives this fragment.
        requireView().cancel_authorize_text?.onClick {
            // 确认后交还控制权
            CancelControlListener(this@LiveFragment)(it)
        }
        requireView().more_img?.onClick {
            // The sheet is built lazily on first open by initMoreBottomSheet.
            mMoreBottomSheet.show()
        }
        requireView().host_text?.onClick {
            // host_text shows the live_authorize text only after group action 19 gave control to
            // another viewer; the prompt then names that viewer, passing length = 10 to
            // getRoomUserName.
            if (requireView().host_text.text.toString() == getString(R.string.live_authorize)) {
                showPrompt(
                    getString(
                        R.string.live_has_user_is_authorize_show,
                        requireView().host_nickname_text.text.toString().getRoomUserName(length = 10)
                    )
                )
            }
        }
        // The panorama, TRTC and IM listeners are registered last, after all views they update
        // exist.
        initWebViewListener()
        initTRTCListener()
        initImListener()
    }

    /**
     * Shows loading, starts the panorama load, then refuses entry if this live has a recent
     * kick-out record.
     */
    private fun initLoad() {
        showLoading()
        requireView().pano_view?.initLoad()
        // Records are written by group action 1 under the same key; each holds a live id and a
        // kick time.
        val kickMap = Hawk.get("key_kick_out_recode", arrayListOf<kickOutRecordBean>())
        // a kicked-out user may not re-enter the same live within ten minutes
        for (it in kickMap) {
            // Records for other lives are skipped.
            if (it.liveId != mLive.id)
                continue
            // Example: a record 240000 ms old is under 600000, so the quit dialog appears; a
            // record 720000 ms old falls through and is deleted.
            if ((System.currentTimeMillis() - it.kickOutTime) < (10 * 60 * 1000)) {
                showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                return
            }
            // The expired record is removed and saved, and the loop stops right away, so only the
            // first record for this live is ever checked.
            kickMap.remove(it)
            Hawk.put("key_kick_out_recode", kickMap)
            break
        }
    }

    /**
     * Returns if the fragment is detached. Status 1 is the only value treated as live; any other
     * status switches to offline playback.
     */
    override fun getLiveInfoSuccess(liveBean: LiveBean) {
        if (isDetached) return
        mLive = liveBean
        mLive.products.sort()
        val isOffline = mLive.status != 1
        setOfflineView(mLive.status != 1)
        mLive.products.forEach {
            // When the shown product is an album and the room is live, the fresh bean from the
            // server replaces it and the view is rebuilt, so album content changes appear.
            if (it.id == mProduct?.id && it.type == EnumProductType.TYPE_ALBUM.type && !isOffline) {
                mProduct = it
                updateProductView()
            }
        }
    }

    /**
     * Stores the signature that loginIm and enterRoom both use, then logs in to IM.
     */
    override fun getUserSigSuccess(userSigBean: UserSigBean) {
        showLoading()
        mUserSigBean = userSigBean
        loginIm()
    }

    /**
     * Leaves free mode and switches to hosted live viewing; with the audio permission
     * setOfflineView(false) runs at once, otherwise the permission result decides through
     * onRequestPermissionsResult.
     */
    fun clickStartShow() {
        isFreeMode = false
        requireView().host_text?.text = getString(R.string.room_host)
        requireView().pano_view?.hideBigMap()
        requireView().pano_view?.hideHotSpot()
        if (activity!!.hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))) {
            setOfflineView(isFreeMode)
        } else {
            requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_AUDIO)
        }
    }

    /**
     * Fills the host header from the live bean; avatar_text shows the name initials only when
     * there is no avatar URL, otherwise the image is loaded and the text hidden.
     */
    private fun initDefaultView() {
        requireView().host_nickname_text?.text = mLive.presenter
        requireView().avatar_text?.run {
            if (mLive.presenterAvatar.isNullOrBlank()) {
                requireView().avatar_text?.text = mLive.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                requireView().host_avatar_img?.loadAvatar(mLive.presenterAvatar ?: "")
                visibility = View.GONE
            }
        }
        requireView().user_count_text?.text = getString(R.string.room_user_count, 0)
        requireView().no_talk_text?.visibility = View.VISIBLE
        // Enlarges the tap area of the small "more" text by 20dp.
        QMUIViewHelper.expendTouchArea(requireView().chat_more_text, dip(20))
        requireView().chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, 0)
        // Multi-line input, matched by setSingleLine(false) on the next line.
        requireView().chat_edit?.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        requireView().chat_edit?.setSingleLine(false)
    }

    private fun initAlbumAdapter() {
        mAlbumItems = arrayListOf()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems)
        mAlbumAdapter.register(
            AssetBean::class.java,
            LiveAlbumBinder { asset, position ->
                mImgId = asset.id
                // Only in free mode or for the controlling viewer does tapping a grid item open
                // the pager, at the same index because both lists share one order.
                if ((isFreeMode || mAuthorizeUserId == mUserId)) {
                    requireView().img_view_pager?.setCurrentItem(position, false)
                    showImgView()
                }
                // Only the controlling viewer in live, non-free mode tells the group which image
                // was opened.
                if (isOfflineMode || isFreeMode || mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId)
                    return@LiveAlbumBinder
                // Sends the full media URL and size, then a default matrix so every viewer starts
                // the image unzoomed.
                activity?.sendAlbumShowMsg(
                    imgUrl = Constants.URL_MEDIA_BASE + asset.url,
                    imgWidth = asset.width,
                    imgHeight = asset.height
                )
                activity?.sendAlbumMoveMsg(jsonStr = Gson().toJson(ImgMatrixBean()))
            }
        )
        // Three vertical columns with gap handling off; the scroll listener below calls
        // invalidateSpanAssignments to re-lay the columns instead.
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        requireView().album_recycler_view?.layoutManager = layoutManager
        // No item animator, so notifyDataSetChanged refreshes the grid without fade effects.
        requireView().album_recycler_view?.itemAnimator = null
        // Spacing in dp for the staggered grid; the last argument, 3, matches the layout manager's
        // span count.
        requireView().album_recycler_view?.addItemDecoration(
            StaggeredGridSpacingItemDecoration(
                dip(15),
                dip(15),
                dip(81),
                dip(15),
                3
            )
        )
        requireView().album_recycler_view?.adapter = mAlbumAdapter
        requireView().album_recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // keeps the staggered columns from leaving gaps while scrolling
                layoutManager.invalidateSpanAssignments()
            }
        })
    }

    /**
     * Swiping pages is reported to the group only by the controlling viewer in live, non-free
     * mode, and only while an album product is shown.
     */
    private fun initImgViewPagerAdapter() {
        mImgPreviewAdapter.register(AssetBean::class.java, mAlbumPreviewBinder)
        requireView().img_view_pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        requireView().img_view_pager?.adapter = mImgPreviewAdapter
        requireView().img_view_pager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (isOfflineMode || isFreeMode || mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId)
                    return
                val asset = mImgPreviewItems[position]
                // Keeps mImgId on the swiped image so a later updateProductView reopens the same
                // one.
                mImgId = asset.id
                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                    activity?.sendAlbumShowMsg(
                        imgUrl = Constants.URL_MEDIA_BASE + asset.url,
                        imgWidth = asset.width,
                        imgHeight = asset.height
                    )
                    activity?.sendAlbumMoveMsg(jsonStr = Gson().toJson(ImgMatrixBean()))
                }
            }
        })
    }

    /**
     * Horizontal strip of talking users; the item click handler is empty.
     */
    private fun initUserRecyclerView() {
        mUserItems = arrayListOf()
        mUserAdapter = MultiTypeAdapter(mUserItems)
        mUserAdapter.register(RoomUserBean::class.java, RoomUserBinder { })
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().user_recycler_view?.layoutManager = layoutManager
        requireView().user_recycler_view?.adapter = mUserAdapter
    }

    /**
     * Registers binders for the collapsed and expanded chat lists; the collapsed binder also
     * receives its item list.
     */
    private fun initDefaultChatList() {
        mDefaultChatAdapter.register(
            LiveChatMsgBean::class.java,
            RoomDefaultChatBinder(mDefaultChatItems)
        )
        requireView().default_chat_list?.adapter = mDefaultChatAdapter
        mChatAdapter.register(LiveChatMsgBean::class.java, RoomChatBinder())
        requireView().chat_list?.addItemDecoration(LinearSpacingItemDecoration(dip(10)))
        requireView().chat_list?.adapter = mChatAdapter
    }

    /**
     * Panorama callbacks. The callbacks that send group messages return early unless the room is
     * live, not in free mode, and this viewer is the authorized controller, so only the controller
     * broadcasts its panorama state.
     */
    private fun initWebViewListener() {
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setListener(object:PanoListener(){

            // Called once the panorama engine is ready: loading stops and the current product is
            // drawn. A live room without the audio permission asks for it; otherwise
            // getLiveInfoSuccess applies the current status.
            override fun krpReadyCallback() {
                hideLoading()
                updateProductView()
                if(!activity!!.hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO)) &&
                    mLive.status == 1){
                    requestPermission (arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_AUDIO)
                }else{
                    getLiveInfoSuccess(mLive)
                }
            }

            // Forwards raw engine commands as group text with priority 1, but only while live and
            // not in free mode.
            override fun krpSendCommandCallback(command: String) {
                if(!isOfflineMode && !isFreeMode)
                    V2TIMManager.getInstance().sendGroupTextMessage(command, mLive.id.toString(), 1,null)
            }

            // The scene list and the text-group list share one handler that hides chat or product
            // controls while a list is open.
            override fun sceneListStatusCallback(isShow: Boolean) {
                updatePanoListStatusCallback(isShow)
            }


            override fun textGroupListStatusCallback(isShow: Boolean) {
                updatePanoListStatusCallback(isShow)
            }

            // Tapping a hotspot-image mask while the host controls shows whose control blocks it;
            // names longer than 10 characters are cut, so a 12-character name shows its first 10
            // plus "...".
            override fun onHotspotImgMaskClickListener() {
                if(!isFreeMode && !isOfflineMode){
                    val hostName = if(requireView().findViewById<TextView>(R.id.host_nickname_text).text.length > 10){
                        "${requireView().findViewById<TextView>(R.id.host_nickname_text).text.subSequence(0,10)}..."
                    }else{
                        requireView().findViewById<TextView>(R.id.host_nickname_text).text
                    }
                    requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_host_mode_cannot_control,hostName))
                }
            }

            // Records the new scene id; offline, the text-group button follows whether the scene
            // has text groups. Only the controlling viewer announces the change, and never for
            // changes caused by an incoming message, which stops echoes.
            override fun sceneChangedCallback(sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean, isLoadMsg: Boolean) {
                mSceneId = sceneBean.id
                if(isOfflineMode){
                    if(requireView().findViewById<PanoPreviewView>(R.id.pano_view).isEmptyTextGroup()){
                        requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
                    }else{
                        requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = View.VISIBLE
                    }
                }
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId || isLoadMsg){
                        return
                    }
                }else{
                    return
                }
                // Uses mProduct!!, so a product must be shown before a scene change is reported.
                activity?.sendLoadProductMsg(productId = mProduct!!.id, sceneId = mSceneId.toString())
            }

            // 推送镜头状态
            override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
                // Skipped while isPanoInteractive is set; the view is sent as a lookto(h, v, fov)
                // command, for example lookto(90.0, 0.0, 120.0).
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                        return
                    }
                }else{
                    return
                }
                if(isPanoInteractive){
                    return
                }
                mLastKrLookToMsg = "lookto($hlookat, $vlookat, $fov)"
                activity?.sendPanoKrpanoActionMsg(payload = arrayListOf(mLastKrLookToMsg))
            }

            // Sends map shown or hidden state, only from the controlling viewer.
            override fun mapStatusCallback(isShow: Boolean) {
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoMapStatusMsg(isShow = isShow)
            }

            // Layout is switched first for every viewer; the status is sent only by the controller
            // and not for changes caused by a message.
            override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
                switchContentView()
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId || isLoadMsg){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoBigMapStatusMsg(isShow = isShow)
            }

            // Movement callbacks fire rapidly, so only every sixth one is sent by the controller.
            override fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float) {
                if(!isOfflineMode && !isFreeMode) {
                    if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId) {
                        return
                    }
                }else{
                    return
                }
                // 每 6 次回调只发送一次
                if(mSendPanoMapMsgCount / 5 == 0){
                    mSendPanoMapMsgCount ++
                    return
                }
                mSendPanoMapMsgCount = 0
                activity?.sendPanoBigMapMoveMsg(jsonStr = Gson().toJson(ImgMatrixBean(rx, ry, rw, rh)))
            }

            // Layout is switched first; a viewer without control in hosted mode opening a link,
            // video, text, article or audio hotspot gets a prompt. Status is sent only by the
            // controller, never for message-driven changes, and a null id is sent as an empty
            // string.
            override fun hotspotStatusCallback(
                isShow: Boolean,
                type: Int?,
                id: String?,
                isLoadMsg: Boolean
            ) {
                switchContentView()
                if(isShow){
                    if(type == EnumPanoHotspotType.TYPE_LINK.type || type == EnumPanoHotspotType.TYPE_VIDEO.type
                        ||type == EnumPanoHotspotType.TYPE_TEXT.type ||type == EnumPanoHotspotType.TYPE_ARTICLE.type
                        ||type == EnumPanoHotspotType.TYPE_AUDIO.type) {
                        if(!isOfflineMode && !isFreeMode){
                            if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_can_freely))
                            }
                        }
                    }
                }
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId || isLoadMsg){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoHotspotStatusMsg(hotspotId = id?: "", isShow = isShow)
            }

            // Sends the index of the hotspot image the controller switched to.
            override fun hotspotImgSwitchCallback(imgIndex: Int) {
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoHotspotImgSwitchMsg(index = imgIndex)
            }

            // Throttled like the big map: five calls are skipped and the sixth sends the JSON and
            // resets the count.
            override fun hotspotImgChangedCallback(jsonStr: String) {
                if(!isOfflineMode && !isFreeMode) {
                    if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId) {
                        return
                    }
                }else{
                    return
                }
                // 每 6 次回调只发送一次
                if(mSendPanoHotspotMsgCount / 5 == 0){
                    mSendPanoHotspotMsgCount ++
                    return
                }
                mSendPanoHotspotMsgCount = 0

                activity?.sendPanoHotspotImgMoveMsg(jsonStr = jsonStr)
            }

            // Text links follow the hotspot pattern: non-controlling viewers in hosted mode get a
            // prompt on show, and only the controller sends; hiding is sent as a hotspot status
            // with isShow false.
            override fun textLinkStatusCallback(isShow: Boolean,textLink: String) {
                switchContentView()
                if(!isOfflineMode && !isFreeMode){
                    if(isShow){
                        if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_can_freely))
                        }
                    }
                }else{
                    return
                }
                if(!isOfflineMode && !isFreeMode) {
                    if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId) {
                        return
                    }
                }else{
                    return
                }
                if(isShow){
                    activity?.sendShowTextLinkMsg(link = textLink)
                }else{
                    activity?.sendPanoHotspotStatusMsg(isShow = false)
                }
            }

            // Sends the image group id and index chosen by the controller.
            override fun krpImageGroupChangeCallback(groupId: String, imgIndex: Int) {
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoSwitchImgGroupMsg(hotspotId = groupId, index = imgIndex)
            }

            // Sends which embedded video the controller played or paused.
            override fun krpEmbedVideoToggleCallback(videoId: String, isPlay: Boolean) {
                if(!isOfflineMode && !isFreeMode){
                    if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId){
                        return
                    }
                }else{
                    return
                }
                activity?.sendPanoToggleEmbedVideoMsg(hotspotId = videoId, status = isPlay)
            }

            // Only for a viewer without control in live, non-free mode: touching the panorama sets
            // isPanoInteractive, stops the host-driven movement and cancels any pending release.
            override fun krpUserInteractiveCallback() {
                if(!isFreeMode && !isOfflineMode){
                    if(mAuthorizeUserId == mUserId){
                        return
                    }
                }else{
                    return
                }
                isPanoInteractive = true
                requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f,0f)
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
            }

            // When the viewer stops touching, mKrpanoInteractiveRunnable is posted after
            // KRPANO_VIEW_DEACTIVE_TIME (1000 ms), replacing any pending post.
            override fun krpUserDeactiveCallback() {
                if(!isFreeMode && !isOfflineMode){
                    if(mAuthorizeUserId == mUserId){
                        return
                    }
                }else{
                    return
                }
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                mHandler.postDelayed(
                    mKrpanoInteractiveRunnable, KRPANO_VIEW_DEACTIVE_TIME)
            }
        })
    }

    /**
     * TRTC audio room listener; it drives entry results, room exit, talking indicators and
     * connection toasts.
     */
    private fun initTRTCListener() {
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            // Any TRTC error ends the page through the quit dialog showing the code and message.
            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                showQuitDialog("error $errCode $errMsg")
            }

            // A positive result means the room was entered; the viewer then tells the group it and
            // its panorama are ready, while any other result shows the join error.
            override fun onEnterRoom(result: Long) {
                if (result > 0) {
                    hideLoading()
                    activity?.sendUserReadyMsg(mLive.id.toString())
                    activity?.sendKrpanoReadyMsg(mLive.id.toString())
                } else {
                    showQuitDialog(getString(R.string.live_join_room_error))
                }
            }

            // Only exit reason 2 is handled: the end dialog is shown once and the page switches to
            // offline playback.
            override fun onExitRoom(reason: Int) {
                when (reason) {
                    2 -> {
                        if (mEndDialog.isShowing.not()) {
                            mEndDialog.show()
                        }
                        enterOfflineMode()
                    }
                }
            }

            // Runs on each volume evaluation set up in enterRoom; a volume of 10 or more counts as
            // talking.
            override fun onUserVoiceVolume(
                userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?,
                totalVolume: Int
            ) {
                userVolumes?.forEach { volumes ->
                    if (volumes.userId == mLive.id.toString()) {
                        // The host counts as talking only while the host's mic is reported open as
                        // well.
                        mHostUserBean.isUserTalk = volumes.volume >= 10 && mHostUserBean.isOpenMic
                    }
                    val curBean = volumes.userId.getSameUserBean()
                    curBean?.isUserTalk = volumes.volume >= 10
                    if (volumes.userId == mUserId) {
                        if (requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked == true) {
                            when {
                                // Icon for the viewer's own open mic by volume: 10 or less uses
                                // the plain icon, 11 to 50 the second, above 50 the third; for
                                // example 30 selects the second.
                                volumes.volume <= 10 -> {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                        ?.apply {
                                            background =
                                                mContext.getDrawable(R.mipmap.ic_room_mic_on)
                                        }
                                }
                                volumes.volume <= 50 -> {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                        ?.apply {
                                            background =
                                                mContext.getDrawable(R.mipmap.ic_room_mic_on_10)
                                        }
                                }
                                else -> {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                        ?.apply {
                                            background =
                                                mContext.getDrawable(R.mipmap.ic_room_mic_on_50)
                                        }
                                }
                            }
                        } else {
                            // With the mic unchecked the viewer's own entry never shows as
                            // talking, whatever volume is reported.
                            curBean?.isUserTalk = false
                        }
                    }
                }
                // The list is redrawn once after all volume entries are applied.
                updateUsersView()
            }

            // Mirrors mic availability into the host and user entries; losing audio also clears
            // the talking flag.
            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                if (userId != null) {
                    if (userId == mLive.id.toString()) {
                        mHostUserBean.isOpenMic = available
                        if (available.not()) {
                            mHostUserBean.isUserTalk = false
                        }
                    }
                    val curBean = userId.getSameUserBean()
                    curBean?.apply {
                        isOpenMic = available
                        if (available.not()) {
                            isUserTalk = false
                        }
                    }
                    updateUsersView()
                }
            }

            // Connection lost, retrying and recovered each show a short toast; nothing else reacts
            // here.
            override fun onConnectionLost() {
                Toast.makeText(mContext, "服务器断开连接", Toast.LENGTH_SHORT).show()
            }

            override fun onTryToReconnect() {
                Toast.makeText(mContext, "服务器断开连接,正在尝试重连", Toast.LENGTH_SHORT).show()
            }

            override fun onConnectionRecovery() {
                Toast.makeText(mContext, "服务器恢复连接", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Group message listener; every custom message from the room goes through checkRecvGroupMsg.
     */
    private fun initImListener() {
        mImMsgListener = object : V2TIMAdvancedMsgListener() {

            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                msg?.let {
                    // Messages of other groups are dropped.
                    if (it.groupID != mLive.id.toString()) return
                    //超时的过期消息不上屏
                    if (System.currentTimeMillis() / 1000 - it.timestamp > 10) return
                    // Messages without a text element leave through the return.
                    checkRecvGroupMsg(it.sender, it.textElem?.text ?: return)
                }
            }
        }

        // Removed again in onDestroy with the same instance.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(mImMsgListener)
    }

    /**
     * Resets scene and image selection to the first product and clears both chat lists before
     * switching the whole view to offline playback; requires at least one product.
     */
    private fun enterOfflineMode() {
        mSceneId = -1
        mImgId = -1
        mProduct = mLive.products[0]

        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideBigMap()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f, 0f)

        mDefaultChatItems.clear()
        mChatItems.clear()
        mDefaultChatAdapter.notifyDataSetChanged()
        mChatAdapter.notifyDataSetChanged()
        setOfflineView(true)
        updateProductView()
    }

    /**
     * Switches between offline playback and live viewing. Calling it offline while already offline
     * only restarts the activity's load timer.
     */
    private fun setOfflineView(isOffline: Boolean) {
        hideLoading()
        if (isOfflineMode && isOffline) {
            (activity as LivePlaybackActivity).startLoadDataTimer(true)
            return
        }
        isOfflineMode = isOffline
        (activity as LivePlaybackActivity).isOfflineMode = isOfflineMode
        // The mask and the product layout depend on isOfflineMode, so they are refreshed after it
        // changes.
        switchMaskView()
        updateProductLayout()
        // Any viewer-touch lock is cleared together with its pending release.
        isPanoInteractive = false
        // 同时移除定时任务
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        if (isOfflineMode) {
            // Offline, the TRTC room and IM group are left, free control is forced, and the
            // live-only controls are hidden.
            exitTx()

            //回放模式，无论是否视频，均以自由控制模式播放
            isFreeMode = true

            (activity as LivePlaybackActivity).showOfflineView(true)
            (activity as LivePlaybackActivity).showShareBtn(true)
            (activity as LivePlaybackActivity).isShowStartLivePrompt = true
            if (mLive.appointmentEnabled)
                (activity as LivePlaybackActivity).showAppointmentBtn(true)
            requireView().findViewById<ImageView>(R.id.close_img)?.visibility = GONE
            requireView().findViewById<ImageView>(R.id.more_img)?.visibility = GONE

            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.visibility = GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked = false

            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.visibility = GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false

            requireView().findViewById<ConstraintLayout>(R.id.host_layout)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.user_count_text)?.visibility = GONE
            requireView().findViewById<TextView>(R.id.no_talk_text)?.visibility = GONE

            requireView().findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.chat_text)?.visibility = GONE
            requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = GONE

            updateChatShowStatus(true)

            // Playback gives the viewer full control of the panorama, map and hotspots, with mark
            // mode off and no movement force.
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(true)

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isControlSwitchBtn = true
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isUpdateVideoByHotspot = true
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f, 0f)

            // Any control this viewer or another viewer held is dropped, since playback has no
            // controller.
            cancelControlView(true)
            cancelAuthorUserControl()

            val albumImgSCL = requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
            // An image left open in the album keeps its return button so the viewer can get back
            // to the grid.
            if (albumImgSCL.isShown) {
                requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                    VISIBLE
            }

            // Scene and text buttons are placed for offline mode, offset by 40dp for the products
            // list and 40dp for the appointment button when each is enabled.
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(
                PanoViewMode.MODE_OFFLINE,
                if (mLive.showProductsList) this.dip(40) else 0,
                if (mLive.appointmentEnabled) this.dip(40) else 0
            )

            // The product name and scene buttons are shown only for panorama products, and the
            // prompt timer is cancelled.
            updateOfflineModSwitchProductView()
            mHandler.removeCallbacks(mPromptRunnable)
            (activity as LivePlaybackActivity).startLoadDataTimer(true)
        } else {
            // Going live with IM logged out starts the chain getUserSig, getUserSigSuccess,
            // loginIm.
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                mPresenter.getUserSig(mUserId)
            }
            (activity as LivePlaybackActivity).showOfflineView(false)
            (activity as LivePlaybackActivity).showShareBtn(false)
            (activity as LivePlaybackActivity).showAppointmentBtn(false)
            (activity as LivePlaybackActivity).isShowStartLivePrompt = false
            requireView().findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = GONE

            requireView().findViewById<ImageView>(R.id.close_img)?.visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.more_img)?.visibility = VISIBLE

            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.visibility = VISIBLE
            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.visibility = VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.host_layout)?.visibility = VISIBLE

            requireView().findViewById<TextView>(R.id.user_count_text)?.visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.no_talk_text)?.visibility = VISIBLE

            requireView().findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = VISIBLE

            requireView().findViewById<TextView>(R.id.chat_text)?.visibility = VISIBLE
            requireView().findViewById<View>(R.id.bottom_diver)?.visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = VISIBLE

            // Scene and text-group buttons are hidden here; updateSceneBtnStatus shows them again
            // in free mode.
            requireView().findViewById<Button>(R.id.scene_choose_btn)?.visibility = GONE
            requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = GONE

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(PanoViewMode.MODE_LIVE)
            // Map, hotspots, free control and hotspot video updates follow isFreeMode while live.
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setMapClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setHotSpotClickable(isFreeMode, isFreeMode)

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.krpSetFreeControlMode(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.isControlSwitchBtn = isFreeMode
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.isUpdateVideoByHotspot = isFreeMode

            // The visible talking list is emptied; the next user or volume update rebuilds it.
            mUserItems.clear()
        }
    }

    /**
     * Rebuilds the product area for mProduct; isLoadMsg is true when a group message caused the
     * change, and the panorama callbacks use it to avoid sending the change back.
     */
    private fun updateProductView(isLoadMsg: Boolean = false) {
        if (mProduct == null) return
        //标题
        requireView().findViewById<TextView>(R.id.product_name_text)?.text = mProduct!!.name
        requireView().findViewById<TextView>(R.id.text_offline_pano_name)?.text = mProduct!!.name
        switchMaskView()
        // Album products hide the panorama, leave mark mode, and fill the grid and pager with
        // assets sorted by their sort value.
        if (mProduct!!.type == EnumProductType.TYPE_ALBUM.type) {
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = GONE
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(isLoadMsg)

            if (requireView().findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            }
            mAlbumItems.clear()
            // Grid and pager get the same sorted order, so a grid position is also a pager index.
            mAlbumItems.addAll(mProduct!!.assets.sortedBy { it.sort })
            mAlbumAdapter.notifyDataSetChanged()
            requireView().findViewById<ImageView>(R.id.img_album_empty)?.visibility =
                if (mAlbumItems.isEmpty()) VISIBLE else GONE
            mImgPreviewItems.clear()
            mImgPreviewItems.addAll(mProduct!!.assets.sortedBy { it.sort })
            mImgPreviewAdapter.notifyDataSetChanged()
            // 定位到指定图片并展示
            if (mImgId != -1) {
                // Opens the pager on the asset whose id is mImgId and returns; when no asset
                // matches, the grid is shown below.
                mImgPreviewItems.forEachIndexed { index, asset ->
                    if (asset.id == mImgId) {
                        requireView().findViewById<ViewPager2>(R.id.img_view_pager)
                            ?.setCurrentItem(index, false)
                        showImgView()
                        return
                    }
                }
            }
            showImgView(false)
        } else {
            // Panorama products show the panorama, hide the album and load the current or default
            // scene.
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = GONE
            //当前全景
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setPanoBean(mProduct?.pano)
            //加载场景
            loadPanoScene(isLoadMsg)

            updateSceneBtnStatus()
        }
    }

    /**
     * 加载场景
     */
    private fun loadPanoScene(isLoadMsg: Boolean) {
        // -1 means no scene chosen, so the product's default scene id is used.
        if (mSceneId == -1) {
            mSceneId = mProduct?.pano.getDefaultSceneId()
        }
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(mSceneId, isLoadMsg)
    }

    /**
     * 商品布局是否对好和主持人之间的位置
     */
    private fun updateProductLayout() {
        // Offline, the product layout is pinned 75dp above the parent bottom and shown only when
        // the live allows a products list; live, it sits below host_layout. Assigning layoutParams
        // again applies the change.
        val layoutParams =
            view!!.findViewById<ConstraintLayout>(R.id.product_layout).layoutParams as ConstraintLayout.LayoutParams
        if (isOfflineMode) {
            layoutParams.topToBottom = -1
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomMargin = dip(75)
            if (mLive.showProductsList) {
                view!!.findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.VISIBLE
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.GONE
            }
        } else {
            layoutParams.topToBottom = view!!.findViewById<ConstraintLayout>(R.id.host_layout).id
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomMargin = 0
        }
        view!!.findViewById<ConstraintLayout>(R.id.product_layout).layoutParams = layoutParams
    }

    /**
     * 切换内容布局
     */
    private fun switchContentView() {
        // Content, and the activity's content, is visible only when neither the big map nor a
        // hotspot is open; otherwise it is hidden and chat collapses.
        if (!view!!.findViewById<PanoPreviewView>(R.id.pano_view).isShowBigMap() && !view!!.findViewById<PanoPreviewView>(
                R.id.pano_view
            ).isShowHotspot()
        ) {
            view!!.findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            (activity as LivePlaybackActivity).showContentView(true)
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
            (activity as LivePlaybackActivity).showContentView(false)
            updateChatShowStatus(true, false)
        }
    }

    /**
     * 切换遮挡
     */
    private fun switchMaskView() {
        // && binds tighter than ||, so the mask hides in free mode, offline, for the controlling
        // viewer or for panorama products; it shows only over an album for a viewer without
        // control in hosted mode.
        if (isFreeMode || isOfflineMode || !mAuthorizeUserId.isBlank() && mAuthorizeUserId == mUserId || mProduct?.type == EnumProductType.TYPE_PANO.type) {
            view!!.findViewById<View>(R.id.mask_view)?.visibility = View.GONE
        } else {
            view!!.findViewById<View>(R.id.mask_view)?.visibility = View.VISIBLE
        }
    }

    /**
     * 场景切换按钮
     */
    private fun updateOfflineModSwitchProductView() {
        // Only in offline mode: panorama products show their name, scene button and divider, and
        // the text-group button only when the scene has text groups; other products hide all four.
        if (isOfflineMode) {
            if (mProduct?.type == EnumProductType.TYPE_PANO.type) {
                view!!.findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.scene_choose_btn)?.visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.bottom_diver)?.visibility = View.VISIBLE
                if (view!!.findViewById<PanoPreviewView>(R.id.pano_view).isEmptyTextGroup()) {
                    view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
                } else {
                    view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.VISIBLE
                }
            } else {
                view!!.findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = View.GONE
                view!!.findViewById<Button>(R.id.scene_choose_btn)?.visibility = View.GONE
                view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
                view!!.findViewById<View>(R.id.bottom_diver)?.visibility = View.GONE
            }
        }
    }

    /* ************** (相册) ************** */
    fun backAlbumList() {
        // Back to the grid: mImgId is cleared, the zoom is reset, and the controlling viewer tells
        // the group the image was closed.
        mImgId = -1
        view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
        mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
        if (!isOfflineMode && !isFreeMode && !mAuthorizeUserId.isBlank() && mAuthorizeUserId == mUserId) {
            activity?.sendAlbumHideMsg()
        }
    }

    /**
     * 切换相册为图片显示
     */
    private fun showImgView(isShow: Boolean = true) {
        // The album layout always shows; isShow picks the single image or the grid.
        view!!.findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.VISIBLE
        if (isShow) {
            view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE
            // The return button is offered only to viewers who may leave the image: the
            // controller, offline viewers and free mode.
            if (mAuthorizeUserId == mUserId || isOfflineMode || isFreeMode) {
                view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.VISIBLE
            } else {
                // 游客模式不显示返回按钮
                view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            }
            view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
            // Each opened image starts with the default matrix.
            mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
        } else {
            view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
        }
    }

    /* ************** (聊天) ************** */

    /**
     * 切换聊天模式（默认聊天模式/编辑聊天模式）
     */
    internal fun updateChatShowStatus(isShowDefault: Boolean = true, isShowEdit: Boolean = false) {
        // Three states: collapsed default chat, expanded list, or expanded list with editor; the
        // keyboard follows the editor.
        if (isShowDefault) {
            view!!.findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
            view!!.findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.VISIBLE
            // Jumps to the newest message when the list expands.
            view!!.findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)
            if (isShowEdit) {
                view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.VISIBLE
                view!!.findViewById<EditText>(R.id.chat_edit)?.showKeyboard()
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
                view!!.findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()
            }
        }
        // 更新场景漫游按钮
        updateSceneBtnStatus()
    }

    /**
     * 更新场景漫游按钮
     */
    private fun updateSceneBtnStatus() {
        // Offline and hosted modes hide the scene and text-group buttons; free mode shows them
        // unless the chat list is open.
        if (isOfflineMode) {
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
        } else if (isFreeMode) {
            // 聊天列表展开时，隐藏场景按钮
            if (view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility == View.VISIBLE) {
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
            } else {
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(true)
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(true)
            }
        } else {
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
        }
    }

    /**
     * 更新聊天列表
     */
    private fun updateChatList() {
        // Redraws the full list and scrolls to the newest, then rebuilds the collapsed list.
        mChatAdapter.notifyDataSetChanged()
        if (mChatItems.isNotEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)
        }
        mDefaultChatItems.clear()
        // Up to three messages are copied as they are.
        if (mChatItems.size <= 3) {
            mDefaultChatItems.addAll(mChatItems)
        } else {
            // Keeps the last three in original order: [a, b, c, d, e] reversed is [e, d, c, b, a],
            // and indexes 2, 1, 0 give [c, d, e].
            val tmpList = mChatItems.reversed()
            mDefaultChatItems.add(0, tmpList[2])
            mDefaultChatItems.add(1, tmpList[1])
            mDefaultChatItems.add(2, tmpList[0])
        }
        mDefaultChatAdapter.notifyDataSetChanged()
        // The "more" text appears only once three messages fill the collapsed list.
        view!!.findViewById<TextView>(R.id.chat_more_text)?.visibility =
            if (mDefaultChatItems.size < 3) View.GONE else View.VISIBLE
    }

    /* ************** (用户) ************** */

    /**
     * 刷新用户列表
     */
    private fun updateUsersView() {
        // Sorts the room list, then shows the host first if talking and then talking users until
        // three entries; a talking host plus four talking users shows the host and the first two
        // after sorting.
        mUsersList.sort()
        mUserItems.clear()
        if (mHostUserBean.isUserTalk) {
            mUserItems.add(mHostUserBean)
        }
        mUsersList.forEach {
            if (it.isUserTalk && mUserItems.size < 3) {
                mUserItems.add(it)
            }
        }
        mUserAdapter.notifyDataSetChanged()
        // "No one talking" shows only when live and the list is empty.
        view!!.findViewById<TextView>(R.id.no_talk_text)?.visibility =
            if (mUserItems.isEmpty() && !isOfflineMode) View.VISIBLE else View.GONE
        // The count shown stops at 999; a list of 1200 users shows 999.
        view!!.findViewById<TextView>(R.id.user_count_text)?.text =
            if (mUsersList.size >= 999) {
                getString(R.string.room_user_count, 999)
            } else {
                getString(R.string.room_user_count, mUsersList.size)
            }
    }

    /**
     * Offline, an open scene or text list hides the product layout and appointment button, and
     * closing restores them per the live's settings; live, it hides or shows chat.
     */
    private fun updatePanoListStatusCallback(isShow: Boolean) {
        if (isOfflineMode) {
            if (isShow) {
                requireView().findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.GONE
                (activity as LivePlaybackActivity).showAppointmentBtn(false)
            } else {
                if (mLive.showProductsList) {
                    requireView().findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.GONE
                }
                if (mLive.appointmentEnabled) {
                    (activity as LivePlaybackActivity).showAppointmentBtn(true)
                }
            }
        } else {
            if (isShow) {
                requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.VISIBLE
            }
        }
    }


// -------------------------------用户列表-------------------------------

    private fun String.getSameUserBean(): RoomUserBean? {
        // Lookups lock mUsersList while scanning; the first entry whose userId equals the receiver
        // string is returned, or null.
        synchronized(mUsersList) {
            for (roomUserBean in mUsersList) {
                if (roomUserBean.userId == this) {
                    return roomUserBean
                }
            }
        }
        return null
    }

// ------------------------------观众入会提示-------------------------

    private fun addUserEnterView(nickname: String) {
        // Blank nicknames add nothing; otherwise a one-line white entry line is appended, trimmed
        // in the middle when too long.
        if (nickname.isBlank()) return
        val tvUserEnter = TextView(mContext)
        tvUserEnter.setTextColor(Color.WHITE)
        tvUserEnter.textSize = 10f
        tvUserEnter.setShadowLayer(5f, 0f, 5f, Color.BLACK)
        tvUserEnter.setPadding(0, 0, dip(5), dip(5))
        tvUserEnter.setSingleLine(true)
        tvUserEnter.ellipsize = TextUtils.TruncateAt.MIDDLE
        tvUserEnter.text = getString(R.string.room_user_enter_room, nickname)
        requireView().findViewById<LinearLayout>(R.id.user_enter_layout)?.addView(tvUserEnter)
        // mUserEnterRunnable runs after DELAY_MILLIS for each added line.
        mHandler.postDelayed(mUserEnterRunnable, DELAY_MILLIS)
    }

    /**
     * Logged-in users get a stable id from UserUtil.getId(). Guests get one built from the current time
     * in milliseconds, so each call returns a new id for them.
     */
    private fun getUserId(): String = if (UserUtil.isLogin()) {
        "user_app_android_${UserUtil.getId()}"
    } else {
        "user_app_android_${System.currentTimeMillis()}"
    }

// -------------------------------房间逻辑-------------------------------


    private fun loginIm() {
        // An IM session already logged in goes straight to joinGroup; otherwise it logs in with
        // the cached user id and signature, and failure ends the page through the quit dialog.
        val v2TIMManager = V2TIMManager.getInstance()
        if (v2TIMManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            joinGroup()
        } else {
            V2TIMManager.getInstance().login(mUserId, mUserSigBean.userSig, object : V2TIMCallback {
                override fun onSuccess() {
                    joinGroup()
                }

                override fun onError(code: Int, desc: String?) {
                    showQuitDialog("error $code $desc")
                }
            })
        }
    }

    /**
     * Sets the IM profile to the room nickname and, for logged-in users with an avatar, the full
     * avatar URL; JoinGroupCallback handles the result.
     */
    private fun joinGroup() {
        val v2TIMUserFullInfo = V2TIMUserFullInfo()
        v2TIMUserFullInfo.setNickname(mNickname)
        if (UserUtil.isLogin() && UserUtil.getAvatar().isNotBlank()){
            v2TIMUserFullInfo.faceUrl = "${Constants.URL_MEDIA_BASE}${UserUtil.getAvatar()}"
        }
        val v2TIMManager = V2TIMManager.getInstance()
        v2TIMManager.setSelfInfo(v2TIMUserFullInfo, JoinGroupCallback(this))
    }

    /**
     * Enters the TRTC room named by the live id with the viewer's id and the signature from
     * getUserSigSuccess, which must have arrived first.
     */
    fun enterRoom() {
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = Constants.TX_APP_ID
        params.userId = mUserId
        params.roomId = mLive.id
        params.userSig = mUserSigBean.userSig

        // Volume evaluation every 1000 ms drives onUserVoiceVolume about once a second.
        mTRTCCloud?.enableAudioVolumeEvaluation(1000)

        // Audio plays through the speaker rather than the earpiece.
        mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)

        //进入房间
        mTRTCCloud?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }


    // Applies a custom group message of the live room to the panorama, the products, the users and the chat
    private fun checkRecvGroupMsg(userId: String, message: String) {
        // Parse or index errors anywhere in handling, such as a missing payload array or a
        // too-short payload, are caught and printed, and the message is skipped.
        try {
            val obj = JSONObject(message)
            //逐个解析每一条自定义消息
            val payload = ArrayList<Any>()
            // Payload items are copied in order; an empty array gives an empty list.
            val jArr = obj.optJSONArray("payload")
            val length = jArr.length()
            for (i in 0 until length) {
                payload.add(jArr.get(i))
            }
            val imMessage = RoomImMsgBean(
                obj.optInt("type"),
                obj.optInt("action"),
                obj.optString("to"),
                payload
            )
            // A message addressed to someone else is ignored; an empty "to" means everyone.
            if (imMessage.to.isNotBlank() && imMessage.to != mUserId) return
            // Senders other than the host (whose IM id is the live id) and the controlling viewer
            // may only deliver chat (type 0, action 15).
            if (userId != mLive.id.toString() && userId != mAuthorizeUserId) {
                if (!(imMessage.type == 0 && imMessage.action == 15))
                    return
            }
            // Type 0 handles room events, type 1 the panorama, type 2 the album.
            when (imMessage.type) {
                0 -> {
                    when (imMessage.action) {
                        -1 -> {
                            // The live has ended: show the end dialog once and switch to offline
                            // playback.
                            if (!mEndDialog.isShowing) {
                                mEndDialog.show()
                            }
                            enterOfflineMode()
                        }
                        // Payload is product id then scene id, or image id for an album; a missing
                        // second item becomes -1.
                        0 -> {
                            //业务消息通知
                            val beginProductId = imMessage.payload[0].toString().toInt()
                            val beginSceneId =
                                if (imMessage.payload.size > 1) imMessage.payload[1].toString()
                                    .toIntOrNull() else -1
                            //当前已经在对应的商品或者专辑
                            if (mProduct?.id == beginProductId) {
                                // Same product: an album always reopens the given image, while a
                                // panorama reloads only when the scene differs; e.g. scene 34
                                // received while on 34 does nothing.
                                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                    mImgId = beginSceneId ?: -1
                                    updateProductView(true)
                                } else {
                                    if (mSceneId != beginSceneId) {
                                        mSceneId = beginSceneId ?: -1
                                        updateProductView(true)
                                    }
                                }
                                // This return leaves checkRecvGroupMsg, so the search of other
                                // products is skipped.
                                return
                            }
                            //点击选择了其他的商品或者专辑
                            mLive.products.forEach {
                                // A different product is found by id; the return inside forEach
                                // leaves the whole method after the first match, and an unknown id
                                // changes nothing.
                                if (it.id == beginProductId) {
                                    mProduct = it
                                    if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                        mImgId = beginSceneId ?: -1
                                    } else {
                                        mSceneId = beginSceneId ?: -1
                                    }
                                    updateProductView(true)
                                    return
                                }
                            }
                        }
                        // Kicked out: leave both rooms, store a record with the live id and
                        // current time so initLoad blocks re-entry for ten minutes, then show the
                        // quit dialog.
                        1 -> {
                            //踢出房间通知
                            exitTx()
                            val kickOutList =
                                Hawk.get("key_kick_out_recode", ArrayList<kickOutRecordBean>())
                            kickOutList.add(
                                kickOutRecordBean(
                                    mLive.id,
                                    System.currentTimeMillis()
                                )
                            )
                            Hawk.put("key_kick_out_recode", kickOutList)
                            showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                        }
                        // Invitation to speak: ignored when the mic is already on; confirming
                        // checks the mic box, whose listener starts audio.
                        3 -> {
                            //开启讲话通知
                            val mic = requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                            if (mic.isChecked) return
                            mContext.showTwoActionDialog(
                                message = getString(R.string.live_dialog_open_mic),
                                positiveText = getString(R.string.open),
                                onConfirmListener = {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                        ?.isChecked = true
                                }
                            )
                        }
                        // Forced mute: unchecking the box stops audio through its listener;
                        // nothing happens when already off.
                        4 -> {
                            //禁止讲话通知
                            val mic = requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                            if (!mic.isChecked) return
                            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                ?.isChecked =
                                false
                        }
                        // Prompt text with an optional duration in ms; a missing or non-numeric
                        // duration means 2000.
                        7 -> {
                            val duration = if (imMessage.payload.size > 1) {
                                imMessage.payload[1].toString().toLongOrDefault(2000L)
                            } else {
                                2000L
                            }
                            showPrompt(imMessage.payload[0].toString(), duration)
                        }
                        // Status text changes only while no viewer holds control, so the
                        // controller's status line is kept.
                        8 -> {
                            if (mAuthorizeUserId.isNullOrBlank())
                                requireView().findViewById<TextView>(R.id.status_text)?.text =
                                    imMessage.payload[0].toString()
                        }
                        // Replaces the room list; each user gets a descending rank value, for
                        // three users 3, 2, 1.
                        9 -> {
                            mUsersList.clear()
                            var index = 0L
                            payload.forEach {
                                val bean =
                                    Gson().fromJson(it.toString(), RoomImMsgUserBean::class.java)
                                mUsersList.add(
                                    RoomUserBean(
                                        bean.UserID, bean.nick, bean.avatar, false, false,
                                        (payload.size - index), false, false
                                    )
                                )
                                index++
                            }
                            updateUsersView()
                        }
                        // Free mode switch: map, hotspots, free control and hotspot video follow
                        // the new value, the viewer-touch lock is cleared, and the mask and scene
                        // buttons are refreshed.
                        10 -> {
                            val switchValue = payload[0].toString().toBoolean()
                            isFreeMode = switchValue
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setMapClickable(switchValue, switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setHotSpotClickable(switchValue, switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.krpSetFreeControlMode(switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.isControlSwitchBtn = switchValue
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.isUpdateVideoByHotspot = switchValue
                            updateSceneBtnStatus()
                            switchMaskView()
                            isPanoInteractive = false
                            mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                            //主持人自由控制模式
                            if (switchValue) {
                                // Host text changes only when no one, or this viewer, holds
                                // control.
                                if (mAuthorizeUserId.isNullOrBlank() || mAuthorizeUserId == mUserId)
                                    requireView().findViewById<TextView>(R.id.host_text)?.text =
                                        getString(R.string.room_free)
                                requireView().findViewById<ConstraintLayout>(R.id.product_layout)
                                    ?.isVisible = true
                                if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                        .isShown
                                )
                                    requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)
                                        ?.isVisible = true
                                // Free mode turns mark mode off, resets image and hotspot zoom,
                                // stops movement and, if an album image was open, returns to the
                                // grid.
                                if (requireView().findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)
                                        .isChecked = false
                                    requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                        ?.exitMarkMode()
                                }
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.setHotspotImgMatrix((ImgMatrixBean()))
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.krpSetMoveForce(0f, 0f)
                                if (mImgId != -1) {
                                    mImgId = -1
                                    updateProductView(true)
                                }
                            } else {
                                //关闭主持人自由控制模式
                                if (mAuthorizeUserId.isNullOrBlank() || mAuthorizeUserId == mUserId)
                                    requireView().findViewById<TextView>(R.id.host_text)?.text =
                                        getString(R.string.room_host)
                                requireView().findViewById<ConstraintLayout>(R.id.product_layout)
                                    ?.isVisible = false
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.showSceneListView(false)
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.showTextGroupView(false)
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.closeAllEmbedVideo()
                                // Ending free mode closes scene and text lists, stops embedded
                                // videos and dismisses an open product sheet.
                                if (mProductsBottomSheet.isVisible) mProductsBottomSheet.dismiss()
                            }
                        }
                        // Refetches live info with the room password; the result returns through
                        // getLiveInfoSuccess.
                        11 -> {
                            mPresenter.getLiveInfo(mLive.id, password = mRoomPassword)
                        }
                        12 -> {
                            //有人进入房间
                            addUserEnterView(payload[0].toString())
                        }
                        // Whole chat history: items are added in reverse payload order, replacing
                        // the current list.
                        14 -> {
                            //获取聊天列表
                            mChatItems.clear()
                            payload.asReversed().forEach {
                                val bean =
                                    Gson().fromJson(it.toString(), LiveChatMsgBean::class.java)
                                mChatItems.add(bean)
                            }
                            updateChatList()
                        }
                        // One chat message appended; this is the only message any room member may
                        // send.
                        15 -> {
                            val bean = Gson().fromJson(payload[0].toString(), LiveChatMsgBean::class.java)
                            mChatItems.add(bean)
                            updateChatList()
                        }
                        17-> {
                            //展示热点
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                null,
                                payload[0].toString(),
                                isLoadMsg = true
                            )
                        }
                        //授权控制权
                        19 -> {
                            // Grants control to the payload user id; when that is this viewer, a
                            // dialog explains it and full panorama control is enabled with the
                            // touch lock cleared.
                            mAuthorizeUserId = payload[0].toString()
                            if (payload[0].toString() == mUserId) {
                                mContext.showOneActionDialog(
                                    title = getString(R.string.live_dialog_control_title),
                                    message = getString(R.string.live_dialog_control_message)
                                )
                                cancelControlView(false)
                                updateControl(false)
                                isPanoInteractive = false
                                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                            } else {
                                requireView().findViewById<TextView>(R.id.host_text)?.text =
                                    getString(R.string.live_authorize)
                                requireView().findViewById<TextView>(R.id.status_text)?.text =
                                    getString(R.string.live_authorize_show)
                                // Another viewer took control: the header shows that viewer's name
                                // and avatar, if the viewer is in the room list.
                                mAuthorizeUserId.getSameUserBean()?.let {
                                    requireView().findViewById<TextView>(R.id.host_nickname_text)?.text =
                                        it.nickname
                                    requireView().findViewById<TextView>(R.id.avatar_text)
                                        ?.run {
                                            if (it.faceUrl.isBlank()) {
                                                requireView().findViewById<TextView>(R.id.avatar_text)
                                                    ?.text = it.nickname.getUserName()
                                                requireView().findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)
                                                    ?.loadAvatar("")
                                                visibility = View.VISIBLE
                                            } else {
                                                requireView().findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)
                                                    ?.loadAvatar(it.faceUrl)
                                                visibility = View.GONE
                                            }
                                        }
                                }
                            }
                            // A visible album image is reset to the default zoom whenever control
                            // changes hands.
                            if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                    ?.isShown == true
                            ) {
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                            }
                        }
                        // Control withdrawn: the former controller gets a dialog and loses
                        // control; other viewers get the host header back. mAuthorizeUserId is
                        // cleared in every case.
                        20 -> {
                            if (mAuthorizeUserId == mUserId) {
                                mAuthorizeUserId = ""
                                mContext.showOneActionDialog(
                                    title = getString(R.string.live_dialog_cancel_control_title)
                                )
                                cancelControlView(true)
                                updateControl(true)
                            } else {
                                cancelAuthorUserControl()
                            }
                            mAuthorizeUserId = ""
                            if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                    ?.isShown == true
                            ) {
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                            }
                        }
                    }
                }
                1 -> {
                    when (imMessage.action) {
                        //插件功能
                        //show地图
                        3 -> {
                            // Map and big map shown or hidden as the controller did; the true
                            // arguments mark the change as message-driven.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.showMap()
                        }
                        //hide地图
                        4 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.hideMap()
                        }
                        //显示全景图
                        5 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.showBigMap(true)
                        }
                        //隐藏全景图
                        6 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.hideBigMap(true)
                        }
                        //map坐标
                        7 -> {
                            // Map rectangle from JSON, with missing fields defaulting to 0 for
                            // position and 1 for size.
                            val position = payload[0].toString()
                            val rJson = JSONObject(position)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setMapScale(rX, rY, rW, rH)
                        }
                        //展示热点
                        8->{
                            // Hotspot data is looked up in the live bean by the payload id.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                mLive.getHotspotData(payload[0].toString()),
                                isLoadMsg = true
                            )
                        }
                        //隐藏热点
                        9->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(true)
                        }
                        //切换热点图片
                        10->{
                            // An unparsable index becomes -1.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.switchHotspotImg(
                                payload[0].toString().toIntOrNull() ?: -1)
                        }
                        //更新热点位置
                        11->{
                            val position = payload[0].toString()
                            val rJson = JSONObject(position)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            // Same rectangle defaults as the map.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotspotImgMatrix(ImgMatrixBean(rX, rY, rW, rH))
                        }
                        //切换场景
                        16->{
                            // Image group id and index; a non-numeric index throws and the catch
                            // skips the message.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.toNextImageGroup(
                                    payload[0].toString(),
                                    payload[1].toString().toInt()
                                )
                        }
                        //播放视频
                        17->{
                            // Video id and play state as "true" or "false"; any other text parses
                            // as false.
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.toggleEmbedVideo(
                                payload[0].toString(),
                                payload[1].toString().toBoolean()
                            )
                        }
                        18 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showTextGroup(
                                payload[0].toString()
                            )
                        }
                        20 -> {
                            // Speeds default to 0 when unparsable; they are stored first and
                            // applied only when the viewer is not touching the panorama.
                            mLastHSpeed = payload[0].toString().toFloatOrNull() ?: 0f
                            mLastVSpeed = payload[1].toString().toFloatOrNull() ?: 0f
                            if (isPanoInteractive) return
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.krpSetMoveForce(mLastHSpeed, mLastVSpeed)
                        }
                        //计算全景lookTo视角
                        1 -> {
                            // The lookto command is stored first and run in the panorama only when
                            // the viewer is not touching it.
                            mLastKrLookToMsg = payload[0].toString()
                            if (isPanoInteractive) return
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.callKrpano(mLastKrLookToMsg)
                        }
                    }
                }
                2 -> {
                    when (imMessage.action) {
                        //跳转到单张图片
                        0 -> {
                            // Finds the preview asset whose URL is contained in the payload text;
                            // the same image does nothing, another one reopens the album on it,
                            // and the return leaves the method.
                            mImgPreviewItems.forEach {
                                if (payload[0].toString().contains(it.url)) {
                                    if (mImgId == it.id) {
                                        return
                                    } else {
                                        mImgId = it.id
                                        updateProductView(true)
                                        return
                                    }
                                }
                            }
                        }
                        //返回图片列表
                        1 -> {
                            // Back to the album grid.
                            mImgId = -1
                            updateProductView(true)
                        }
                        //图片视角 limit
                        2 -> {
                            // Image zoom rectangle, with missing fields defaulting to 0 for
                            // position and 1 for size.
                            val bundle = payload[0].toString()
                            val rJson = JSONObject(bundle)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            mAlbumPreviewBinder.setMatrix(ImgMatrixBean(rX, rY, rW, rH), mContext)
                        }
                        //滚动
                        3 -> {
                            // Scrolls the grid to a fraction of its scroll range: range 2000,
                            // current offset 500 and percent 0.5 give 1000 - 500 = 500 pixels
                            // down.
                            val percent = (payload[0].toString().toDoubleOrNull() ?: 0.0)
                            val offset =
                                (percent.times(requireView().findViewById<RecyclerView>(R.id.album_recycler_view)!!
                                    .computeVerticalScrollRange()) -
                                        requireView().findViewById<RecyclerView>(R.id.album_recycler_view)!!
                                            .computeVerticalScrollOffset()).toInt()
                            requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
                                ?.smoothScrollBy(0, offset)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // Failures are printed and the message is dropped; the view keeps its previous state.
            e.printStackTrace()
        }
    }


    /**
     * 取消或申请控制成功后控件变化
     * @param isCancel 是否取消控制
     */
    fun cancelControlView(isCancel: Boolean) {

        // Releasing control shows the host header again, hides the album return button, relabels
        // the sheet's control entry to "apply" and resets any visible image and hotspot zoom.
        if (isCancel) {
            //取消控制
            requireView().findViewById<ConstraintLayout>(R.id.host_authorize_layout)?.visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.host_content_layout)?.visibility =
                View.VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                View.GONE

            mMoreBottomSheet.updateImgIcon(1, R.mipmap.ic_live_apply_control)
            mMoreBottomSheet.updateText(1, getString(R.string.live_apply_control))
            requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.run {
                if (isShown) {
                    mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
                }
            }
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.run {
                if (isShowHotspotImg()) {
                    requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotspotImgMatrix(
                        ImgMatrixBean()
                    )
                }
            }

        } else {
            //申请控制
            requireView().findViewById<ConstraintLayout>(R.id.host_authorize_layout)?.visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.host_content_layout)?.visibility =
                View.GONE
            // Gaining control shows the authorized header, relabels the sheet entry to "cancel"
            // and offers the album return button when an image is open.
            mMoreBottomSheet.updateImgIcon(1, R.mipmap.ic_live_cancel_control)
            mMoreBottomSheet.updateText(1, getString(R.string.live_cancel_control))
            requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.run {
                if (isShown) {
                    requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                        View.VISIBLE
                }
            }
        }
        // The mask depends on mAuthorizeUserId, so it is refreshed in both cases.
        switchMaskView()
    }

    /**
     * Clears control and restores the host header, with free or host text following isFreeMode.
     */
    private fun cancelAuthorUserControl() {
        mAuthorizeUserId = ""
        requireView().findViewById<TextView>(R.id.host_text)?.text =
            if (isFreeMode) getString(R.string.room_free) else getString(R.string.room_host)
        requireView().findViewById<TextView>(R.id.status_text)?.text =
            getString(R.string.room_status_is_start)
        requireView().findViewById<TextView>(R.id.host_nickname_text)?.text = mLive.presenter
        requireView().findViewById<TextView>(R.id.avatar_text)?.run {
            if (mLive.presenterAvatar.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.avatar_text)?.text =
                    mLive.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                requireView().findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)
                    ?.loadAvatar(mLive.presenterAvatar ?: "")
                visibility = View.GONE
            }
        }
    }


    /**
     * 设置房间的各种控制
     * @param isCancel 是否取消控制
     */
    internal fun updateControl(isCancel: Boolean) {
        // Releasing control returns map, hotspots, free control and hotspot video to isFreeMode;
        // gaining control turns them on, with isControlSwitchBtn false.
        if (isCancel) {
            //取消控制
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isControlSwitchBtn = isFreeMode
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isUpdateVideoByHotspot = isFreeMode
        } else {
            //申请控制
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(true, true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isControlSwitchBtn = false
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.isUpdateVideoByHotspot = true
        }
    }


    /**
     * Builds the more sheet with share, control and QR code entries tagged 0, 1 and 2;
     * MoreBottomSheetListener handles the taps.
     */
    private fun initMoreBottomSheet() =
        GridBottomSheet(mContext).addItem(R.mipmap.ic_share_room, getString(R.string.share_room), TAG_SHARE)
            .addItem(
                R.mipmap.ic_live_apply_control,
                getString(R.string.live_apply_control),
                TAG_CONTROL
            )
            .addItem(R.mipmap.ic_room_share_qrcode_black, getString(R.string.room_qr_code), TAG_QRCODE)
            .setOnItemClickListener(MoreBottomSheetListener(this))


    /**
     * 展示麦克风提示
     * @param isOpen 是否开启麦克风
     */
    private fun showMicPrompt(isOpen: Boolean) {
        // Hides the other two prompts sharing this area and cancels their timers, then shows mic
        // state for DELAY_MILLIS, replacing any pending hide.
        if (requireView().findViewById<TextView>(R.id.mark_prompt_text).isShown) {
            requireView().findViewById<TextView>(R.id.mark_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mMarkRunnable)
        }
        if (requireView().findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) {
            requireView().findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility =
                View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        requireView().findViewById<TextView>(R.id.mic_prompt_text)
            ?.text = getString(if (isOpen) R.string.room_mic_is_on else R.string.room_mic_is_off)
        requireView().findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.postDelayed(mMicRunnable, DELAY_MILLIS)
    }

    /**
     * 展示标记提示
     * @param isOpen 是否开启标记
     */
    private fun showMarkPrompt(isOpen: Boolean) {
        // Same exclusive handling as showMicPrompt, for mark mode state.
        if (requireView().findViewById<TextView>(R.id.mic_prompt_text).isShown) {
            requireView().findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.GONE
            mHandler.removeCallbacks(mMicRunnable)
        }
        if (requireView().findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) {
            requireView().findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility =
                View.GONE
            mHandler.removeCallbacks(mAlbumMarkRunnable)
        }
        requireView().findViewById<TextView>(R.id.mark_prompt_text)?.text = getString(if (isOpen) R.string.room_mark_is_on else R.string.room_mark_is_off)
        requireView().findViewById<TextView>(R.id.mark_prompt_text)?.visibility = View.VISIBLE
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.postDelayed(mMarkRunnable, DELAY_MILLIS)
    }


    /**
     * 展示提示
     * @param text 提示语
     */
    private fun showPrompt(text: String = "", delayed: Long = 2000) {
        // Empty text hides the prompt and sets mPromptDelay to 0; otherwise the text shows and
        // mPromptDelay records the delay that the mask click checks.
        mHandler.removeCallbacks(mPromptRunnable)
        if (text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = View.GONE
            mPromptDelay = 0
        } else {
            requireView().findViewById<TextView>(R.id.prompt_text)?.text = text
            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = View.VISIBLE
            mPromptDelay = delayed
            // A delay larger than the current epoch time in milliseconds is replaced by that time;
            // ordinary values such as 2000 pass unchanged.
            mHandler.postDelayed(
                mPromptRunnable,
                if (delayed > System.currentTimeMillis()) System.currentTimeMillis() else delayed
            )
        }
    }

    /**
     * 显示提示后自动退出弹框
     * @param message 退出提示
     */
    internal fun showQuitDialog(message: String) {
        // Stops loading and, unless the activity is already finishing, shows a single-button
        // dialog that finishes it when confirmed.
        hideLoading()
        if (!activity!!.isFinishing) {
            mContext.showOneActionDialog(message) {
                activity?.finish()
            }
        }
    }

    // 退出音视频房间和IM群组并登出
    private fun exitTx() {
        // Stops the mic, leaves the TRTC room, quits the IM group and logs out, without callbacks;
        // enterOfflineMode, kick-out handling and onDestroy all call it.
        mTRTCCloud?.stopLocalAudio()
        mTRTCCloud?.exitRoom()
        V2TIMManager.getInstance().quitGroup(mLive.id.toString(), null)
        V2TIMManager.getInstance().logout(null)
    }

    /**
     * Loading indicators belong to LivePlaybackActivity.
     */
    override fun showLoading() {
        (activity as LivePlaybackActivity).showLoading()
    }

    override fun hideLoading() {
        (activity as LivePlaybackActivity).hideLoading()
    }

    /**
     * Presenter failures become a failure tip, with fixed texts for load and network errors.
     */
    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }


    /**
     * Granting the audio permission continues into live or free viewing through
     * setOfflineView(isFreeMode); refusal or an empty result ends the page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_AUDIO -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setOfflineView(isFreeMode)
                } else {
                    showQuitDialog(getString(R.string.room_permission_error_text))
                }
            }
        }
    }

    /**
     * Sets dark status bar text on every show, runs initLoad on the first show only, and resumes
     * the panorama.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        if (isFirst) {
            isFirst = false
            initLoad()
        }
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.onResume()
    }

    /**
     * Pauses the panorama while hidden.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.onPause()
    }

    /**
     * Leaves both rooms first, then removes the IM listener, EventBus registration and every
     * pending runnable, destroys the panorama and TRTC instance, clears the group id and removes
     * the layout listener before super.
     */
    override fun onDestroy() {
        exitTx()
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(mImMsgListener)
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.removeCallbacks(mMarkRunnable)
        mHandler.removeCallbacks(mAlbumMarkRunnable)
        mHandler.removeCallbacks(mPromptRunnable)
        mHandler.removeCallbacks(mUserEnterRunnable)
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        mPanoView?.onDestroy()
        mTRTCCloud?.setListener(null)
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()
        ImMsgExt.groupId = ""
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalListener)
        super.onDestroy()
    }

    /**
     * A product picked in the sheet is applied only in free mode, starting at its default scene;
     * the offline scene buttons are refreshed in every mode.
     */
    @Subscribe
    fun onLoadProduct(event: RoomProductSwitchEvent) {
        if (isFreeMode) {
            mProduct = event.productBean
            mSceneId = mProduct?.pano.getDefaultSceneId()
            updateProductView()
        }
        updateOfflineModSwitchProductView()
    }

    /**
     * An expired IM signature shows a dialog and switches straight to offline playback.
     */
    @Subscribe
    fun onImExpired(event: ImUserSigExpiredEvent) {
        mContext.showOneActionDialog(
            message = getString(R.string.live_dialog_expired_message),
            positiveText = getString(R.string.live_dialog_enter_offline)
        )
        enterOfflineMode()
    }
}
