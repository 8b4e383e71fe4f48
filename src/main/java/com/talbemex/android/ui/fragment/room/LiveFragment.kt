package com.talbemex.android.ui.fragment.room

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.trtc.TRTCCloud
import org.greenrobot.eventbus.EventBus

class LiveFragment : BaseMvpFragment<LivePresenter>(false), ILiveView {

    companion object {
        const val TAG_SHARE = 0
        const val TAG_CONTROL = 1
        const val TAG_QRCODE = 2
        /**
         * 10 * 60 * 1000 = 600000 ms, which is 10 minutes. The Int product fits before it is
         * widened to Long.
         */
        const val KICK_OUT_TIME = (10 * 60 * 1000).toLong()
        const val DELAY_MILLIS = 2000L
        const val KRPANO_VIEW_DEACTIVE_TIME = 1000L
        //音频权限
        const val PERMISSIONS_AUDIO = 1
        /**
         * A null live leaves "key_live_info" unset, and a null nickname is stored as "".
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

    private var mSceneId = -1
    //是否体验模式
    private var isFreeMode = false
    //是否离线模式
    private var isOfflineMode = false
    //是否允许VR操作
    private var isPanoInteractive = false
    //定位重复次数
    private var mSendPanoMapMsgCount = 0
    private var mSendPanoHotspotMsgCount = 0
    private var mSendImgMsgCount = 0
    //上一次的水平、垂直速度
    private var mLastHSpeed = 0F
    private var mLastVSpeed = 0F
    private var mLastKrLookToMsg = ""

    //提示延时
    private var mPromptDelay = 0L
    //VR图片id
    private var mImgId = -1
    /**房间详情信息*/
    private lateinit var mLive: LiveBean
    private var mProduct: ProductBean? = null
    /**直播间用户*/
    private lateinit var mUserItems: ArrayList<RoomUserBean>
    private lateinit var mHostUserBean: RoomUserBean
    private lateinit var mUserAdapter: MultiTypeAdapter
    /**全景图·相册*/
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private lateinit var mAlbumAdapter: MultiTypeAdapter

    private var mNickname = ""
    private var mRoomPassword = ""
    //腾讯云
    private lateinit var mUserSigBean: UserSigBean
    private lateinit var mImMsgListener: V2TIMAdvancedMsgListener
    private lateinit var mTRTCCloud: TRTCCloud
    //授权麦的userId
    private var mAuthorizeUserId = "" //最近一次授权用户id
    //==================== 懒加载变量 ====================/
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }
    //全景图·图片预览ViewPager
    private val mImgPreviewItems by lazy { ArrayList<AssetBean>() }
    private val mImgPreviewAdapter by lazy {
        MultiTypeAdapter(mImgPreviewItems)
    }
    private val mAlbumPreviewBinder by lazy {
        AlbumPreviewBinder(
            this
        )
    }

    //默认聊天内容
    private val mDefaultChatItems by lazy { ArrayList<LiveChatMsgBean>() }
    private val mDefaultChatAdapter by lazy {
        MultiTypeAdapter(
            mDefaultChatItems
        )
    }
    //房间聊天内容
    private val mChatItems by lazy { ArrayList<LiveChatMsgBean>() }
    private val mChatAdapter by lazy { MultiTypeAdapter(mChatItems) }
    //更多功能弹窗
    private val mMoreBottomSheet by lazy { initMoreBottomSheet() }
    private val mProductsBottomSheet by lazy {
        // The lazy block runs on first access, and the !! throws there if mProduct is null, which
        // happens when the live has no products.
        RoomProductsDialogFragment(
            -1, mProduct?.id!!
        )
    }

    private val mEndDialog by lazy { mContext.createOneActionDialog(getString(R.string.live_dialog_end_message)) }
    private val mGlobalListener by lazy { ViewTreeObserver.OnGlobalLayoutListener { } }
    private var mUsersList: ArrayList<RoomUserBean> = ArrayList()
    private val mUserId by lazy { getUserId() }
    private val mMicRunnable by lazy { Runnable { } }
    private val mMarkRunnable by lazy { Runnable { } }
    private val mAlbumMarkRunnable by lazy { Runnable { } }
    private val mPromptRunnable by lazy { Runnable { } }
    private val mUserEnterRunnable by lazy { Runnable { } }
    private val mKrpanoInteractiveRunnable by lazy { Runnable { } }
    private var isFirst = true

    override fun onSaveInstanceState(outState: Bundle) {
        // Calling super first and then clearing drops everything, including what the base class
        // wrote, so a recreated fragment gets no saved state and relies only on its arguments.
        super.onSaveInstanceState(outState)
        //不保存任何状态
        outState.clear()
    }

    override fun initPresenter() {
        mPresenter = LivePresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // If "key_live_info" is absent, mLive stays uninitialized and the sort below throws
        // UninitializedPropertyAccessException.
        arguments!!.getSerializable("key_live_info")?.let { live ->
            mLive = live as LiveBean
        }
        mNickname = arguments!!.getString("key_user_nickname", "")
        mRoomPassword = arguments!!.getString("key_room_password", "")
        //ProductList 序列
        mLive.products.sort()
        // Arguments are cleared only after all three keys are read, so a second call to initData
        // would find no live info and fail at the sort.
        arguments?.clear()

        EventBus.getDefault().register(this)
        //设置聊天室群id
        ImMsgExt.setGroupId(mLive.id.toString())
        mTRTCCloud = TRTCCloud.sharedInstance(mContext)
        ImMsgExt.setGroupId(mLive.id.toString())
        // 设置正确的全景图
        if (mLive.products.isNotEmpty()) {
            // Products are sorted just above, so index 0 is the first product in that order, not
            // the first one received.
            mProduct = mLive.products[0]
            // view!! throws if this runs before the fragment's view exists, so initData needs the
            // view to be created first.
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.panoBean =
                mProduct?.pano
        }
        //构建主播个人信息
        mHostUserBean = RoomUserBean(
            mLive.id.toString(),
            mLive.presenter, mLive.presenterAvatar ?: "",
            false, false,
            System.currentTimeMillis()
        )
    }

    override fun initView() {
        initDefaultView()
        initUserRecyclerView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
        initDefaultChatList()
        // Offsets the pano view's full-screen top edge by the status bar height.
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)
            ?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(mContext))
    }
}
