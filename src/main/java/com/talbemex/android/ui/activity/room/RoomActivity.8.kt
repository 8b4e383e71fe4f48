package com.talbemex.android.ui.activity.room

import android.view.View
import android.view.animation.TranslateAnimation
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.PanoOperationMode
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomHostManageEvent
import com.talbemex.android.ext.*
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import kotlinx.android.synthetic.main.activity_room.*
import org.greenrobot.eventbus.EventBus

/**
 * Hosts a room: keeps the room, user list, current product and control state, and pushes that
 * state to users as room messages.
 */
class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {


    /**
     * 房间详情
     */
    lateinit var mRoom: RoomBean

    /**
     * 用户列表
     */
    private var mUsersList = ArrayList<RoomUserBean>()

    /**
     * 当前商品
     */
    private lateinit var mProduct: ProductBean

    /**
     * 当前图片
     */
    var mImgData: AssetBean? = null

    /**
     * 当前显示的 hotspot id
     */
    private var mShowHotspotId = ""

    /**
     * 当前显示的图片索引
     */
    private var mShowHotspotImgIndex = 0

    /**
     * 当前场景id
     */
    private var mSceneId = -1

    /**
     * 是否自由模式
     */
    var isFreeMode = false

    /**
     * 是否 krpano 交互中
     */
    var isPanoInteractive = false

    /**
     * 当前授权用户id
     */
    var mAuthorizeUserId = ""

    /**
     * 当前授权用户 name
     */
    private var mAuthorIzeUserName = ""

    /**
     * 用户进入房间消息
     */
    private fun sendUserEnterMsg(userId: String) {
        if (isFreeMode)
            sendFreeModeMsg(userId, true)
        else
            sendFreeModeMsg(userId, false)

        // A blank mAuthorizeUserId means no user holds control; the prompt then names the mode or
        // the presenter, cut to 10 characters.
        if (mAuthorizeUserId.isBlank())
            sendPromptMsg(userId, if (isFreeMode) getString(R.string.live_is_free_mode) else getString(R.string.live_is_hosting, mRoom.presenter.getRoomUserName(length = 10)))
        else
            sendPromptMsg(userId, getString(R.string.live_has_user_is_authorize_show, mAuthorIzeUserName.getRoomUserName(length = 10)))
        // A newly entered user gets, in this order, the user list, the product load, map and
        // hotspot state, chat history in reverse of mChatItems order, then embeds.
        sendUsersMsg(userId, mUsersList)
        sendLoadMsg(userId)
        sendPanoMapMsg(userId)
        sendPanoHotspotMsg(userId)
        sendInitChatMsg(userId, mChatItems.reversed())
        sendPanoEmbedMsg(userId)
        // Runs 300 ms later on its own thread, so it always goes after every message sent above.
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
    private fun sendLoadMsg(userId: String) {
        // Panoramas load by product id plus scene id, then the current view angle; other types
        // load by product id only.
        if (mProduct.type == EnumProductType.TYPE_PANO.type) {
            sendLoadProductMsg(userId, mProduct.id, mSceneId.toString())
            sendPanoKrpanoActionMsg(userId, arrayListOf("lookto(${pano_view.mHlookat}, ${pano_view.mVlookat}, ${pano_view.mFov})"))
            // Move speeds are sent only when the operation mode is not drag mode.
            if (mOperationMode != PanoOperationMode.DRAG_MODE.toString()) {
                sendPanoMoveForceMsg(userId, pano_view.mHSpeed, pano_view.mVSpeed)
            }
        } else {
            sendLoadProductMsg(userId, mProduct.id)
            if (mImgData == null)
                sendAlbumHideMsg(userId)
            else {
                // The current image is sent 500 ms after the load message, on a separate thread.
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
        mImgData?.let {
            sendAlbumShowMsg(userId, "https://media-cdn.example/" + it.url, it.width, it.height)
            // The image position is reset to a default ImgMatrixBean.
            val matrixStr = Gson().toJson(ImgMatrixBean())
            sendAlbumMoveMsg(matrix_str = matrixStr)
        }
    }

    /**
     * 发送 pano 地图信息
     */
    private fun sendPanoMapMsg(userId: String = "") {
        // In free mode no map state is sent.
        if (!isFreeMode) {
            sendPanoMapStatusMsg(userId, pano_view.isShowMap)
            sendPanoBigMapStatusMsg(userId, pano_view.isShowBigMap)
        }
    }

    /**
     * 发送 pano hotspot 显示信息
     */
    private fun sendPanoHotspotMsg(userId: String = "") {
        if (isFreeMode)
            return
        if (pano_view.isShowHotspot) {
            if (mShowHotspotId.isNotBlank())
                sendPanoHotspotStatusMsg(userId, mShowHotspotId)
            if (pano_view.isShowHotspotImg) {
                // The image index goes out 500 ms after the hotspot status.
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
        if (isFreeMode)
            return

        if (pano_view.isShowHotspot) {
            if (pano_view.mTextGroupLink.isNotBlank())
                sendShowTextLinkMsg(userId, pano_view.mTextGroupLink)
        }

        // Text group, playing video and image group are sent 500 ms later, whether or not hotspots
        // are shown.
        Thread {
            Thread.sleep(500)
            sendShowTextGroupMsg(userId, pano_view.mTextGroupId)
            // A non-blank result is the id of the playing video.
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
        // Cancels any pending run first, so at most one is queued.
        mHandler.removeCallbacks(mNewControlRunnable)
        if (isShow) {
            mMoreBottomSheet.showRedPoint(3)

            more_unread_img?.visibility = View.VISIBLE

            // Slides in from 300 px above, only when the button is not already visible.
            if (new_control_btn?.isShown == false) {
                new_control_btn?.visibility = View.VISIBLE
                val anim = TranslateAnimation(0f, 0f, -300f, 0f)
                anim.duration = 300
                new_control_btn?.startAnimation(anim)
            }
            // Each new show restarts the 10 s timer.
            mHandler.postDelayed(mNewControlRunnable, 10000)
            if (mHostSettingsBottomSheet.isSupportVisible)
                EventBus.getDefault().post(RefreshRoomHostManageEvent())
        } else {
            mMoreBottomSheet.hideRedPoint(3)

            more_unread_img?.visibility = View.GONE

            // Hiding runs the runnable at once instead of after the delay.
            mHandler.post(mNewControlRunnable)
        }
    }

    /**
     * 取消授权 view
     */
    private fun cancelAuthorizeView(isCancel: Boolean) {
        if (isCancel) {
            host_authorize_layout?.visibility = View.GONE
            host_content_layout?.visibility = View.VISIBLE
            if (img_view_pager?.isShown == true) {
                return_album_layout?.visibility = View.VISIBLE
                mImgPreviewBinder.setMatrix(ImgMatrixBean(), this)
            }
            album_mask_view?.visibility = View.GONE
            if (pano_view?.isShowHotspotImg == true)
                pano_view?.setHotspotImgMatrix(ImgMatrixBean())
            pano_view?.setMapClickable(true)
            pano_view?.setHotSpotClickable(true)
        } else {
            host_authorize_layout?.visibility = View.VISIBLE
            host_content_layout?.visibility = View.GONE
            return_album_layout?.visibility = View.GONE
            album_mask_view?.visibility = View.VISIBLE
            // While a user holds control, map and hotspot clicks are disabled.
            pano_view?.setMapClickable(false, true)
            pano_view?.setHotSpotClickable(false, true)
        }
        pano_view?.krpSetFreeControlMode(isCancel)
        pano_view?.setUpdateVideoByHotspot(isCancel)
        // Clears the interactive flag and its pending reset, then sends the current view so every
        // user matches the host.
        isPanoInteractive = false
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        sendPanoKrpanoActionMsg(params = arrayListOf("lookto(${pano_view.mHlookat}, ${pano_view.mVlookat}, ${pano_view.mFov})"))
    }

    /**
     * 取消授权
     */
    private fun cancelAuthorize(isSendMsg: Boolean = true, isSendPromptMsg: Boolean = true) {
        // State is cleared before the view is restored.
        mUsersList.forEach {
            it.isAuthorize = false
        }
        mAuthorizeUserId = ""

        cancelAuthorizeView(true)

        if (isSendMsg)
            sendCancelControlMsg()
        if (isSendPromptMsg)
            sendPromptMsg(text = getString(R.string.live_has_user_is_cancel_authorize, mAuthorIzeUserName.getRoomUserName(length = 10)))
        // The name is cleared only after the prompt that uses it.
        mAuthorIzeUserName = ""
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
        // Also dismisses the playback loading view.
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

}
