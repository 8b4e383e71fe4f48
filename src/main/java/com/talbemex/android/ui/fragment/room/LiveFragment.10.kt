package com.talbemex.android.ui.fragment.room

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.ext.getUserName
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    lateinit var mLive: LiveBean

    private var isFirst = true

    private var mTRTCCloud: TRTCCloud? = null

    // 被授权控制的用户ID
    private var mAuthorizeUserId: String? = null

    // 是否为自由模式
    var isFreeMode = false


    /**
     * 取消或申请控制成功后控件变化
     * @param isCancel 是否取消控制
     */
    fun cancelControlView(isCancel: Boolean) {

        if (isCancel) {
            //取消控制
            requireView().findViewById<ConstraintLayout>(R.id.host_authorize_layout)?.visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.host_content_layout)?.visibility =
                View.VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                View.GONE

            // Index 1 is the apply/cancel control item added with id 1 in initMoreBottomSheet. Its
            // icon and text are swapped to match the current control state.
            mMoreBottomSheet.updateImgIcon(1, R.mipmap.ic_live_apply_control)
            mMoreBottomSheet.updateText(1, getString(R.string.live_apply_control))
            requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.run {
                if (isShown) {
                    // While the album viewer is shown, its image matrix is reset to a default
                    // ImgMatrixBean when control is given up.
                    mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
                }
            }
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.run {
                if (isShowHotspotImg) {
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
            mMoreBottomSheet.updateImgIcon(1, R.mipmap.ic_live_cancel_control)
            mMoreBottomSheet.updateText(1, getString(R.string.live_cancel_control))
            requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.run {
                if (isShown) {
                    requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                        View.VISIBLE
                }
            }
        }
        switchMaskView()
    }

    private fun cancelAuthorUserControl() {
        // The authorized user is cleared to an empty string, not null, and the header switches
        // back to the presenter's details.
        mAuthorizeUserId = ""
        requireView().findViewById<TextView>(R.id.host_text)?.text =
            if (isFreeMode) getString(R.string.room_free) else getString(R.string.room_host)
        requireView().findViewById<TextView>(R.id.status_text)?.text =
            getString(R.string.room_status_is_start)
        requireView().findViewById<TextView>(R.id.host_nickname_text)?.text = mLive.presenter
        requireView().findViewById<TextView>(R.id.avatar_text)?.run {
            // With no presenter avatar, the text view shows getUserName(presenter). Otherwise the
            // image is loaded and the text view is hidden.
            if (mLive.presenterAvatar.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.avatar_text)?.text =
                    getUserName(mLive.presenter)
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
        // Cancelling control falls back to what the room mode allows, so everything is enabled
        // only in free mode. Applying for control enables map, hotspot and free control in either
        // mode and turns the switch button off.
        if (isCancel) {
            //取消控制
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setControlSwitchBtn(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setUpdateVideoByHotspot(isFreeMode)
        } else {
            //申请控制
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(true, true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setControlSwitchBtn(false)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setUpdateVideoByHotspot(true)
        }
    }


    private fun initMoreBottomSheet() =
        GridBottomSheet(mContext).addItem(R.mipmap.ic_share_room, getString(R.string.share_room), 0)
            .addItem(
                R.mipmap.ic_live_apply_control,
                getString(R.string.live_apply_control),
                1
            )
            .addItem(R.mipmap.ic_room_share_qrcode_black, getString(R.string.room_qr_code), 2)
            .setOnItemClickListener(InitMoreBottomSheetListener(this))


    /**
     * 展示麦克风提示
     * @param isOpen 是否开启麦克风
     */
    private fun showMicPrompt(isOpen: Boolean) {
        // Only one prompt is visible at a time: showing the mic prompt hides both mark prompts and
        // cancels their pending hide callbacks.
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
        // Remove before posting so repeated toggles restart the 2-second timer instead of stacking
        // hides. For example, toggles at 0 s and 1.5 s hide the prompt at 3.5 s.
        mHandler.removeCallbacks(mMicRunnable)
        mHandler.postDelayed(mMicRunnable, 2000)
    }

    /**
     * 展示标记提示
     * @param isOpen 是否开启标记
     */
    private fun showMarkPrompt(isOpen: Boolean) {
        // Same rule as the mic prompt: the mic and album-mark prompts are hidden and their timers
        // cancelled before the mark prompt shows.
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
        mHandler.postDelayed(mMarkRunnable, 2000)
    }


    private var mPromptDelay: Long = 0

    /**
     * 展示提示
     * @param text 提示语
     */
    private fun showPrompt(text: String = "", delayed: Long = 2000) {
        // Cancel any pending hide first, so a hide posted for an earlier prompt cannot cut a new
        // prompt short.
        mHandler.removeCallbacks(mPromptRunnable)
        // An empty text, which is the default, hides the prompt right away instead of showing a
        // blank one.
        if (text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = View.GONE
            mPromptDelay = 0
        } else {
            requireView().findViewById<TextView>(R.id.prompt_text)?.text = text
            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = View.VISIBLE
            mPromptDelay = delayed
            // The prompt is hidden by mPromptRunnable after the posted delay. mPromptDelay keeps
            // the requested delay while a prompt is showing and is reset to 0 when it is cleared.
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
        // Hide loading first so the indicator is not left over the dialog.
        hideLoading()
        // activity!! throws if the fragment is detached. The dialog's only action finishes the
        // activity.
        if (!activity!!.isFinishing) {
            mContext.showOneActionDialog(message) {
                activity?.finish()
            }
        }
    }

    // 退出音视频房间和IM群组并登出
    private fun exitTx() {
        // Local audio is stopped before leaving the TRTC room. Then the IM group keyed by the live
        // id is quit and the IM user logged out, with null callbacks so their results are ignored.
        mTRTCCloud?.stopLocalAudio()
        mTRTCCloud?.exitRoom()
        V2TIMManager.getInstance().quitGroup(mLive.id.toString(), null)
        V2TIMManager.getInstance().logout(null)
    }

    /**
     * These casts assume the host is LivePlaybackActivity and throw ClassCastException otherwise.
     */
    override fun showLoading() {
        (activity as LivePlaybackActivity).showLoading()
    }

    override fun hideLoading() {
        (activity as LivePlaybackActivity).hideLoading()
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Only the first permission's result decides; a denial ends in the quit dialog.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setOfflineView(isFreeMode)
                } else {
                    showQuitDialog(getString(R.string.room_permission_error_text))
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        // initLoad runs only on the first time the fragment becomes visible. The panorama view is
        // resumed and paused on every visibility change.
        if (isFirst) {
            isFirst = false
            initLoad()
        }
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.onResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.onPause()
    }
}
