package com.talbemex.android.ui.activity.room

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.isTouchPointInView
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.ImUserSigExpiredEvent
import com.talbemex.android.event.RoomAuthorizeEvent
import com.talbemex.android.event.RoomHostSettingsEvent
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.ext.sendAllowControlMsg
import com.talbemex.android.ext.sendCancelControlMsg
import com.talbemex.android.ext.sendFreeModeMsg
import com.talbemex.android.ext.sendPromptMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.ui.fragment.room.RoomHostSettingsDialogFragment
import com.talbemex.android.ui.fragment.room.RoomMembersDialogFragment
import com.talbemex.android.ui.fragment.room.RoomProductsDialogFragment
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.Subscribe

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    companion object

    override fun getUi(): Int {
        return R.layout.activity_room
    }

    internal lateinit var mRoom: RoomBean

    private val mUserTalkList by lazy { arrayListOf<RoomUserBean>() }

    private val mImgPreviewItems by lazy { arrayListOf<AssetBean>() }

    private val mImgPreviewAdapter by lazy { MultiTypeAdapter() }

    private val mImgPreviewBinder by lazy { AlbumPreviewBinder() }

    /**
     * False by default, which means the host leads and members follow.
     */
    internal var isFreeMode = false

    private val mDefaultChatItems by lazy { arrayListOf<LiveChatMsgBean>() }

    private val mDefaultChatAdapter by lazy { MultiTypeAdapter() }

    private val mChatItems by lazy { arrayListOf<LiveChatMsgBean>() }

    private val mChatAdapter by lazy { MultiTypeAdapter() }

    private val mHandler by lazy { Handler() }

    private val mGlobalListener by lazy { ViewTreeObserver.OnGlobalLayoutListener {} }

    private val mLoadingView by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
    }

    private val mPlaybackLoadingView by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
    }

    private val mMoreBottomSheet by lazy {
        GridBottomSheet()
    }

    private val mProductsBottomSheet by lazy {
        RoomProductsDialogFragment()
    }

    internal val mMembersBottomSheet by lazy {
        RoomMembersDialogFragment()
    }

    internal val mHostSettingsBottomSheet by lazy {
        RoomHostSettingsDialogFragment()
    }

    private lateinit var mProduct: ProductBean

    /**
     * Empty means no user currently holds control; onAuthorize treats any blank value the same
     * way.
     */
    internal var mAuthorizeUserId = ""
    /**
     * Holds the name of the user who currently has control, so the cancel prompt can still name
     * them after the id is cleared.
     */
    private var mAuthorIzeUserName: String? = null

    private val mOperationMode: String by lazy { "" }

    private val mMicRunnable by lazy {
        Runnable { }
    }

    private val mMarkRunnable by lazy {
        Runnable { }
    }

    private val mAlbumMarkRunnable by lazy {
        Runnable { }
    }

    private val mPromptRunnable by lazy {
        Runnable { }
    }

    private val mUserEnterRunnable by lazy {
        Runnable { }
    }

    private val mNewControlRunnable by lazy {
        Runnable { }
    }

    private val mKrpanoInteractiveRunnable by lazy {
        Runnable { }
    }

    /**
     * Host settings change: apply free mode locally and tell the room about it.
     */
    @Subscribe
    fun onHostSettings(event: RoomHostSettingsEvent) {
        isFreeMode = event.isFreeMode
        // The local view is updated first, then the free-mode state is broadcast, then the
        // readable prompt is sent.
        setFreeModeView()
        sendFreeModeMsg(isFreeMode = isFreeMode)
        val msgContent = if (isFreeMode) {
            getString(R.string.live_is_free_mode)
        } else {
            getString(R.string.live_is_hosting, mRoom.presenter.getRoomUserName(length = 10))
        }
        sendPromptMsg(content = msgContent)
        // When hosting resumes, the current load state is sent again, and for panorama products
        // also the map, hotspots and embeds, so that members follow the host again.
        if (!isFreeMode) {
            sendLoadMsg()
            // mProduct is lateinit, so it must be assigned before a hosting event arrives, or this
            // read throws.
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
        // An expired IM signature can't be recovered here, so the user is sent out of the room
        // with an error dialog.
        showQuitError(
            getString(R.string.room_dialog_expired_title),
            getString(R.string.room_dialog_expired_message)
        )
    }

    @Subscribe
    fun onAuthorize(event: RoomAuthorizeEvent) {
        mAuthorizeUserId = event.authorizeUserId
        // A blank user id means authorization was withdrawn; any other value hands control to that
        // user.
        val isCancelAuthorize = mAuthorizeUserId.isBlank()
        cancelAuthorizeView(isCancelAuthorize)
        if (isCancelAuthorize) {
            sendCancelControlMsg()
            if (event.isSendMsg) {
                val msgContent = getString(
                    R.string.live_has_user_is_cancel_authorize,
                    mAuthorIzeUserName.getRoomUserName(length = 10)
                )
                sendPromptMsg(content = msgContent)
            }
            // Cleared only after the cancel prompt is built, because that prompt needs the name of
            // the user who is losing control.
            mAuthorIzeUserName = ""
        } else {
            sendAllowControlMsg(authorizeUserId = event.authorizeUserId)
            mAuthorIzeUserName = event.authorizeUserName
            if (event.isSendMsg) {
                val msgContent = getString(
                    R.string.live_has_user_is_authorize_show,
                    mAuthorIzeUserName.getRoomUserName(length = 10)
                )
                sendPromptMsg(content = msgContent)
            }
        }
    }

    override fun isShouldHideInput(view: View?, ev: MotionEvent): Boolean {
        // 触摸点在聊天列表里面则不隐藏
        if (isTouchPointInView(findViewById<RecyclerView>(R.id.chat_list), ev)) {
            return false
        }
        return super.isShouldHideInput(view, ev)
    }
}
