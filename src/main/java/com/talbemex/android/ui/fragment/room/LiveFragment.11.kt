package com.talbemex.android.ui.fragment.room

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.event.ImUserSigExpiredEvent
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud
import kotlinx.android.synthetic.main.fragment_live.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    companion object {
        const val KEY_LIVE_INFO = "key_live_info"
        const val KEY_USER_NICKNAME = "key_user_nickname"
        const val KEY_ROOM_PASSWORD = "key_room_password"
        fun newInstance(
            live: LiveBean?,
            mNickname: String?,
            roomPassword: String
        ): LiveFragment {
            // Arguments hold the live info only when it is non-null, so readers must allow
            // KEY_LIVE_INFO to be absent; a null nickname is stored as an empty string.
            val fragment = LiveFragment()
            val bundle = Bundle()
            live?.let { bundle.putSerializable(KEY_LIVE_INFO, it) }
            bundle.putString(KEY_USER_NICKNAME, mNickname ?: "")
            bundle.putString(KEY_ROOM_PASSWORD, roomPassword)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPageName(): String = "直播观看页"

    override fun getUi(): Int = R.layout.fragment_live

    private lateinit var mImMsgListener: V2TIMAdvancedMsgListener

    private var mTRTCCloud: TRTCCloud? = null

    /**
     * Bound to the main looper so every posted runnable touches views on the UI thread.
     */
    private val mHandler by lazy { Handler(android.os.Looper.getMainLooper()) }

    // 图片预览
    private val mImgPreviewItems by lazy { arrayListOf<AssetBean>() }
    private val mImgPreviewAdapter by lazy {
        MultiTypeAdapter(mImgPreviewItems).apply {
            register(mAlbumPreviewBinder)
        }
    }
    private val mAlbumPreviewBinder by lazy {
        AlbumPreviewBinder {
            handleVisibility(false)
        }
    }
    private val mDefaultChatItems by lazy { arrayListOf<LiveChatMsgBean>() }
    private val mDefaultChatAdapter by lazy {
        MultiTypeAdapter(mDefaultChatItems).apply {
            register(LiveChatNormalMsgItemBinder())
            register(LiveChatUsersBinder(this@LiveFragment))
            register(LiveChatEnterMsgItemBinder())
            register(LiveChatWelcomeBinder())
        }
    }
    private val mChatItems by lazy { arrayListOf<LiveChatMsgBean>() }
    private val mChatAdapter by lazy {
        MultiTypeAdapter(mChatItems).apply {
            register(LiveChatNormalMsgItemBinder())
            register(LiveChatUsersBinder(this@LiveFragment))
            register(LiveChatEnterMsgItemBinder())
            register(LiveChatWelcomeBinder())
        }
    }
    private val mMoreBottomSheet by lazy { GridBottomSheet(mContext) }
    private val mProductsBottomSheet by lazy { RoomProductsDialogFragment() }
    private val mEndDialog: Dialog by lazy { Dialog(mContext) }

    var isFreeMode = false
    private var mProduct: ProductBean? = null

    /**
     * Every Handler runnable is removed here; without this the self-reposting mic runnable and any
     * pending delayed posts would fire after the fragment is destroyed.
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
        pano_view?.onDestroy()
        // The listener and the reference are dropped before the shared instance is destroyed, so
        // no callback reaches this fragment during teardown.
        mTRTCCloud?.setListener(null)
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()
        ImMsgExt.groupId = ""
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalListener)
        super.onDestroy()
    }

    @Subscribe
    fun onLoadProduct(event: RoomProductSwitchEvent) {
        // Product and scene change only in free mode, but the offline switch view is refreshed for
        // every event.
        if (isFreeMode) {
            mProduct = event.productBean
            mSceneId = mProduct?.pano.getDefaultSceneId()
            updateProductView()
        }
        updateOfflineModSwitchProductView()
    }

    @Subscribe
    fun onImExpired(event: ImUserSigExpiredEvent) {
        mContext.showOneActionDialog(
            message = getString(R.string.live_dialog_expired_message),
            ok = getString(R.string.live_dialog_enter_offline)
        )
        // Offline mode starts at once; it does not wait for the dialog's button.
        enterOfflineMode()
    }

    /**
     * Lazy, so the id is fixed for this fragment instance and new for each instance.
     */
    internal val mUserId: String by lazy { UUID.randomUUID().toString() }
    private var mNickname = ""
    /**
     * Reposts itself every 3000 ms, so it keeps running until onDestroy removes it from mHandler.
     */
    private val mMicRunnable by lazy {
        Runnable {
            handleVisibility(mMoreBottomSheet.mIcon.showMic)
            mHandler.postDelayed(mMicRunnable, 3000)
        }
    }
    private val mMarkRunnable by lazy { Runnable { handleVisibility(false) } }
    private val mAlbumMarkRunnable by lazy { Runnable { handleVisibility(albumVisibility = false) } }
    private val mPromptRunnable by lazy {
        Runnable {
            // Cancels any toast still showing so the prompt appears at once, then hides it again
            // after 2000 ms.
            mToast.cancel()
            showToast(getString(R.string.back_offline_mod_message))
            mHandler.postDelayed({ mToast.cancel() }, 2_000)
        }
    }
    private val mUserEnterRunnable by lazy { Runnable { handleVisibility(false) } }
    private val mKrpanoInteractiveRunnable by lazy {
        Runnable {
            // Reloads the default scene only while blurView is visible; otherwise the post does
            // nothing.
            if (blurView.isVisible) {
                xpano?.call("loadscene(${mProduct?.pano.getDefaultSceneId()},null,FADEBLACK,MERGE);")
            }
        }
    }

    private var mSceneId = 0

    private val mGlobalListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            // Compared with == false so that null insets (view not attached) do nothing; only a
            // confirmed hidden keyboard freezes vgFoot.
            if (ViewCompat.getRootWindowInsets(fpContainer)
                    ?.isVisible(WindowInsetsCompat.Type.ime()) == false
            ) {
                vgFoot.suppressLayout(true)
                vgFoot.setBottomSheetCallback(null)
            }
        }
    }

}
