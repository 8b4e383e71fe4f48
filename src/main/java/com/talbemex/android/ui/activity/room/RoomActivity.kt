package com.talbemex.android.ui.activity.room

import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.enums.PanoOperationMode
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.ui.fragment.room.RoomHostSettingsDialogFragment
import com.talbemex.android.ui.fragment.room.RoomMembersDialogFragment
import com.talbemex.android.ui.fragment.room.RoomProductsDialogFragment
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.trtc.TRTCCloud
import java.util.Timer

/**
 * Room screen. The presenter gets a back reference to this view in initPresenter.
 */
class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {
    private var mUserAdapter: MultiTypeAdapter? = null //用户Adapter
    private var mUserItems: ArrayList<RoomUserBean>? = null
    private var mAlbumAdapter: MultiTypeAdapter? = null //相册Adapter
    private var mAlbumItems: ArrayList<AssetBean>? = null

    /**
     * These lateinit fields throw if read before assignment. The product, room and operation-mode
     * lazies below read them.
     */
    private lateinit var mProduct: ProductBean
    private lateinit var mRoom: RoomBean
    private lateinit var mHostUserBean: RoomUserBean

    private var mProducts: ArrayList<ProductBean>? = null
    private var mUserSigBean: UserSigBean? = null
    private var mTRTCCloud: TRTCCloud? = null

    companion object {
        const val TAG_SHARE = 0
        const val TAG_CONTENT_MANAGEMENT = 1
        const val TAG_MEMBER_MANAGEMENT = 2
        const val TAG_HOST_SETTING = 3

        const val ROOM_STATUS_START = 1 //房间进行中
        const val ROOM_STATUS_END = 2 //房间已结束

        const val REQUEST_CODE_PRODUCT_CONTENT = 0
        const val PERMISSIONS_AUDIO = 1 //音频权限

        const val TIME_DELAY_MILLIS = 1000L
        const val DELAY_MILLIS = 2000L
        const val PROMPT_DELAY_MILLIS = 3000L
        const val NEW_CONTROL_PROMPT_DELAY_MILLIS = 10000L
        const val KRPANO_VIEW_DEACTIVE_TIME = 1000L
    }

    private var mSceneId = -1
    private var mTime = 0
    private var isFreeMode = false
    private var isPanoInteractive = false
    private var isEnablePlayback = false
    private var mTimer: Timer? = null

    //IM参数
    private var mSendImgMsgCount = 0

    private var mShowHotspotImgIndex = 0

    private var mSendPanoHotspotMsgCount = 0
    private var mSendPanoMapMsgCount = 0

    //用户列表
    private var mUsersList = ArrayList<RoomUserBean>()

    /**
     * Each lazy member keeps its Lazy object next to it, so code can check isInitialized() without
     * creating the value.
     */
    private val mUserTalkListDelegate = lazy { createUserTalkList() }
    private val mUserTalkList by mUserTalkListDelegate

    private val mImgPreviewItemsDelegate = lazy { createImgPreviewItems() }
    private val mImgPreviewItems by mImgPreviewItemsDelegate

    /**
     * The first access to the adapter also creates mImgPreviewItems, since the adapter is built on
     * that list.
     */
    private val mImgPreviewAdapterDelegate = lazy { MultiTypeAdapter(mImgPreviewItems) }
    private val mImgPreviewAdapter by mImgPreviewAdapterDelegate

    private val mImgPreviewBinderDelegate = lazy { createImgPreviewBinder(this) }
    private val mImgPreviewBinder by mImgPreviewBinderDelegate

    private val mDefaultChatItemsDelegate = lazy { createDefaultChatItems() }
    private val mDefaultChatItems by mDefaultChatItemsDelegate

    private val mDefaultChatAdapterDelegate = lazy { MultiTypeAdapter(mDefaultChatItems) }
    private val mDefaultChatAdapter by mDefaultChatAdapterDelegate

    private val mChatItemsDelegate = lazy { createChatItems() }
    private val mChatItems by mChatItemsDelegate

    private val mChatAdapterDelegate = lazy { MultiTypeAdapter(mChatItems) }
    private val mChatAdapter by mChatAdapterDelegate

    private val mHandlerDelegate = lazy { createHandler() }
    private val mHandler by mHandlerDelegate

    private val mGlobalListenerDelegate = lazy { createGlobalListener(this) }
    private val mGlobalListener by mGlobalListenerDelegate

    private val mLoadingViewDelegate = lazy { createLoadingTip(this) }
    private val mLoadingView by mLoadingViewDelegate

    private val mPlaybackLoadingViewDelegate =
        lazy { createLoadingTip(this, getString(R.string.room_uploading_playback)) }
    private val mPlaybackLoadingView by mPlaybackLoadingViewDelegate

    private val mMoreBottomSheetDelegate = lazy { initMoreBottomSheet() }
    private val mMoreBottomSheet by mMoreBottomSheetDelegate

    /**
     * The room and product ids are read once, on first access, so mRoom and mProduct must be set
     * by then. Later reassignment of either does not reach this dialog.
     */
    private val mProductsBottomSheetDelegate =
        lazy { RoomProductsDialogFragment(mRoom.id, mProduct.id) }
    private val mProductsBottomSheet by mProductsBottomSheetDelegate

    private val mMembersBottomSheetDelegate = lazy { RoomMembersDialogFragment(mUsersList) }
    private val mMembersBottomSheet by mMembersBottomSheetDelegate

    /**
     * isFreeMode is passed by value when the dialog is first created. Later changes to the flag
     * are not seen by this instance.
     */
    private val mHostSettingsBottomSheetDelegate =
        lazy { RoomHostSettingsDialogFragment(isFreeMode, mUsersList) }
    private val mHostSettingsBottomSheet by mHostSettingsBottomSheetDelegate


    private var mShowHotspotId = ""
    private var mPlaybackId = ""
    private var mAuthorizeUserId = ""

    private var mAuthorIzeUserName = ""
    private var mLastKrLookToMsg = ""

    //全景操作模式，按房间保存，默认混合模式
    private val mOperationModeDelegate =
        lazy {
            // The saved mode is kept per room, under a key that ends with the room id, and falls
            // back to MIX_MODE when nothing is stored. Reading it before mRoom is assigned throws,
            // because mRoom is lateinit.
            Hawk.get<String>(
                "KEY_PANO_OPERATION_MODE" + mRoom.id,
                PanoOperationMode.MIX_MODE.toString()
            )
        }
    private val mOperationMode by mOperationModeDelegate
    private val mMicRunnableDelegate = lazy { createMicRunnable(this) }
    private val mMicRunnable by mMicRunnableDelegate

    private val mMarkRunnableDelegate = lazy { createMarkRunnable(this) }
    private val mMarkRunnable by mMarkRunnableDelegate

    private val mAlbumMarkRunnableDelegate = lazy { createAlbumMarkRunnable(this) }
    private val mAlbumMarkRunnable by mAlbumMarkRunnableDelegate

    //定时任务
    private val mTimerTask = createTimerTask(this)

    private val mPromptRunnableDelegate = lazy { createPromptRunnable(this) }
    private val mPromptRunnable by mPromptRunnableDelegate

    private val mUserEnterRunnableDelegate = lazy { createUserEnterRunnable(this) }
    private val mUserEnterRunnable by mUserEnterRunnableDelegate

    private val mNewControlRunnableDelegate = lazy { createNewControlRunnable(this) }
    private val mNewControlRunnable by mNewControlRunnableDelegate

    private val mKrpanoInteractiveRunnableDelegate = lazy { createKrpanoInteractiveRunnable(this) }
    private val mKrpanoInteractiveRunnable by mKrpanoInteractiveRunnableDelegate
    private var mImMsgListener: V2TIMSimpleMsgListener? = null
    private var mImgData: AssetBean? = null

    /**
     * The presenter is created here and given this activity as its view.
     */
    override fun initPresenter() {
        mPresenter = RoomPresenter()
        mPresenter.mView = this
    }

    override fun getPageName(): String {
        return getString(R.string.room_name)
    }
}
