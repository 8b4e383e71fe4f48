package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JzvdStd
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.RoomProductSwitchEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.sendAlbumHideMsg
import com.talbemex.android.ext.sendEndMsg
import com.talbemex.android.ext.sendPromptMsg
import com.talbemex.android.ext.sendRefreshDataMsg
import com.talbemex.android.ext.sendUserEnterMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.trtc.TRTCCloud
import java.util.ArrayList
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {
    /**
     * 直播列表数据
     */
    private lateinit var mRoom: RoomBean

    /**
     * 是否是回放模式
     */
    private var isEnablePlayback = false

    /**
     * 是否是自由模式
     */
    private var isFreeMode = false
    private var mTRTCCloud: TRTCCloud? = null
    private lateinit var mImMsgListener: V2TIMSimpleMsgListener

    /**
     * 计时
     */
    private var mTimer: Timer? = null

    /**
     * 回放ID
     */
    private var mPlaybackId: String? = null

    private var mProducts: ArrayList<ProductBean>? = null
    private lateinit var mProduct: ProductBean

    private var mImgData: AssetBean? = null

    /**
     * 授权人ID
     */
    private var mAuthorizeUserId: String = ""
    
    override fun onDestroy() {
        // Pending runnables are dropped first so none of them touches views after the activity is
        // gone.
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
        // The listener is cleared before exitRoom so no room callbacks reach this activity while
        // it is being torn down; the shared instance is destroyed only after leaving the room.
        mTRTCCloud?.setListener(null)
        mTRTCCloud?.exitRoom()
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()

        // 销毁腾讯聊天sdk
        V2TIMManager.getInstance().removeSimpleMsgListener(mImMsgListener)
        // The chat group is identified by the room's liveId, so dismissing it ends the group for
        // every participant, not just this client.
        V2TIMManager.getInstance().dismissGroup(mRoom.liveId.toString(), null)
        V2TIMManager.getInstance().logout(null)
        // Clears the stored group id so later messages are not addressed to this room's group.
        ImMsgExt.setGroupId("")

        // Removing the layout listener keeps the decor view from holding a reference to this
        // activity.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(
            mGlobalListener
        )
        super.onDestroy()
    }

    override fun onBackPressedSupport() {
        // When the video player consumes back, for example to leave full screen, the close dialog
        // is not shown.
        if (JzvdStd.backPress()) {
            return
        }
        showTwoActionDialog(
            title = getString(R.string.room_dialog_close_title),
            message = getString(R.string.room_dialog_close_message),
            positiveText = getString(R.string.text_finish),
            positiveAction = {
                finishAndBackPlay()
            }
        )
    }

    /**
     * 显示退出错误信息
     */
    private fun showQuitError(
        title: String,
        message: String = "",
        positiveText: String = getString(R.string.text_i_know),
    ) {
        hideLoading()
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
        findViewById<AppCompatCheckBox?>(R.id.mic_check)?.isChecked = false
        // No dialog is shown once the activity is finishing, because its window may already be
        // going away.
        if (!isFinishing) {
            showOneActionDialog(
                title = title,
                message = message,
                positiveText = positiveText,
                positiveAction = {
                    finishAndBackPlay()
                }
            )
        }
    }

    /**
     * 结束并回到播放器页面
     */
    private fun finishAndBackPlay() {
        // The end message is sent on both paths. In playback mode the activity is not finished
        // here, only the playback data is uploaded.
        sendEndMsg()
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
        if (isEnablePlayback) {
            findViewById<AppCompatCheckBox?>(R.id.mic_check)?.isChecked = false
            mPresenter.uploadPlaybackData(mPlaybackId, mRoom, mProducts)
        } else {
            mPresenter.editRoomStatus(mRoom.id, 2, 0)
            finish()
        }
    }

    /**
     * 显示麦克风提示文字
     */
    private fun showMicPrompt(isOpen: Boolean) {
        // Only one of the mic, mark and album mark prompts is visible at a time. Hiding another
        // prompt also cancels its pending hide runnable.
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
        // The old hide is cancelled before reposting, so repeated toggles keep the prompt up for 2
        // s after the last one.
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.postDelayed(mMicRunnable, 2000)
    }

    /**
     * 显示讲解状态文字
     */
    private fun showMarkPrompt(isOpen: Boolean) {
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
        mHandler.postDelayed(mMarkRunnable, 2000)
    }

    /**
     * 显示文字提示
     */
    private fun showPrompt(text: String = "", delay: Long = 3000) {
        // Empty text hides the prompt at once. Otherwise it hides after delay ms, 3000 by default.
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
        // A blank nickname adds no view and broadcasts nothing.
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
        // One removal callback is posted per entry, each firing 2 s after its own view was added.
        mHandler.postDelayed(mUserEnterRunnable, 2000)
        sendUserEnterMsg(nickname = nickname)
    }

    private fun playUserEnterAudio() {
        MediaPlayer.create(this, R.raw.user_enter_room).start()
    }

    private fun initMoreBottomSheet(): GridBottomSheet {
        return GridBottomSheet(this).addItem(
            R.mipmap.ic_share_room,
            getString(R.string.share_room),
            0
        ).addItem(
            R.mipmap.ic_room_more_content_management, getString(R.string.room_more_content_management), 1
        ).addItem(
            R.mipmap.ic_room_more_member_management, getString(R.string.room_more_member_management), 2
        ).addItem(
            R.mipmap.ic_room_more_host_setting, getString(R.string.room_more_host_setting), 3
        ).setOnItemClickListener(MoreBottomSheetItemClickListener(this))
    }

    private fun setFreeModeView() {
        findViewById<TextView?>(R.id.host_text)?.text =
            if (isFreeMode) getString(R.string.room_free) else getString(R.string.room_host)
    }

    /**
     * 返回相册列表
     */
    fun backAlbumList() {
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
        // Data is refreshed only for RESULT_OK with request code 0. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // 通知刷新数据
            sendRefreshDataMsg()
            // 发送提示消息
            sendPromptMsg(
                tips = getString(R.string.room_host_setting_content_please_be_patient),
                delay = 1L
            )
            // 获取列表的产品
            mPresenter.getProducts(mRoom.id)
            // An album being shown is refetched so its contents match the refreshed data.
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                mPresenter.getProductInfo(mProduct.id)
            }
        }
    }

    /**
     * This uses EventBus's default thread mode, so it runs on the posting thread. Because it
     * updates views, the event must be posted from the main thread.
     */
    @Subscribe
    fun onLoadProduct(event: RoomProductSwitchEvent) {
        hideLoading()
        // This checks the product that is being replaced, so it must run before mProduct is
        // reassigned. Otherwise the old panorama's embedded videos would keep playing.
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
        // In free mode the switch stays local and is not broadcast.
        if (!isFreeMode) {
            sendLoadMsg()
        }
    }

}
