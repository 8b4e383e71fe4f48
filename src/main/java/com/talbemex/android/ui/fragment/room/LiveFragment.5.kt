package com.talbemex.android.ui.fragment.room

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.ext.sendKrpanoReadyMsg
import com.talbemex.android.ext.sendUserReadyMsg
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    private lateinit var mImMsgListener: V2TIMAdvancedMsgListener

    internal lateinit var mLive: LiveBean

    private var mProduct: ProductBean? = null

    private var mTRTCCloud: TRTCCloud? = null

    private var mSceneId = 0

    internal var mImgId = 0

    private fun initTRTCListener() {
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                showQuitDialog("error $errCode $errMsg")
            }

            override fun onEnterRoom(result: Long) {
                // A result above 0 means the room was entered; the ready messages are sent only
                // then.
                if (result > 0) {
                    hideLoading()
                    activity?.sendUserReadyMsg(mLive.id.toString())
                    activity?.sendKrpanoReadyMsg(mLive.id.toString())
                } else {
                    showQuitDialog(getString(R.string.live_join_room_error))
                }
            }

            override fun onExitRoom(reason: Int) {
                when (reason) {
                    // Only reason 2 shows the end dialog and switches to offline mode; every other
                    // exit reason is ignored.
                    2 -> {
                        // The check keeps repeated exit callbacks from showing the dialog twice.
                        if (mEndDialog.isShowing.not()) {
                            mEndDialog.show()
                        }
                        enterOfflineMode()
                    }
                }
            }

            override fun onUserVoiceVolume(
                userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?,
                totalVolume: Int
            ) {
                userVolumes?.forEach { volumes ->
                    if (volumes.userId == mLive.id.toString()) {
                        // The host counts as talking only at volume 10 or more and while the
                        // host's mic is open.
                        mHostUserBean.userTalk = volumes.volume >= 10 && mHostUserBean.openMic
                    }
                    val curBean = getSameUserBean(volumes.userId)
                    curBean?.userTalk = volumes.volume >= 10
                    if (volumes.userId == mUserId) {
                        if (requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked == true) {
                            when {
                                // Icon by own volume: 0–10 uses ic_room_mic_on, 11–50
                                // ic_room_mic_on_10, above 50 ic_room_mic_on_50; a volume of 30
                                // gives the _10 icon.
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
                            // When the own mic box is unchecked, this overrides the talking flag
                            // set above, so it must stay after that line.
                            curBean?.userTalk = false
                        }
                    }
                }
                // The views are refreshed once after every volume entry is applied.
                updateUsersView()
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                if (userId != null) {
                    if (userId == mLive.id.toString()) {
                        // The host state is kept separately from the beans found by
                        // getSameUserBean, so both are updated.
                        mHostUserBean.openMic = available
                        if (available.not()) {
                            mHostUserBean.userTalk = false
                        }
                    }
                    val curBean = getSameUserBean(userId)
                    curBean?.apply {
                        openMic = available
                        if (available.not()) {
                            userTalk = false
                        }
                    }
                    updateUsersView()
                }
            }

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

    private fun initImListener() {
        mImMsgListener = object : V2TIMAdvancedMsgListener() {

            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                msg?.let {
                    // Only messages for this live's group are handled; the group ID is the live ID
                    // as a string.
                    if (it.groupID != mLive.id.toString()) return
                    //超时的过期消息不上屏
                    if (System.currentTimeMillis() / 1000 - it.timestamp > 10) return
                    checkRecvGroupMsg(it.sender, it.textElem.text)
                }
            }
        }

        V2TIMManager.getMessageManager().addAdvancedMsgListener(mImMsgListener)
    }

    private fun enterOfflineMode() {
        // -1 marks that no scene or image is current.
        mSceneId = -1
        mImgId = -1
        // This expects at least one product; an empty list throws here.
        mProduct = mLive.products[0]

        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideBigMap()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot()
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f, 0f)

        mDefaultChatItems.clear()
        mChatItems.clear()
        // The adapters are notified after clearing so no stale chat rows stay on screen.
        mDefaultChatAdapter.notifyDataSetChanged()
        mChatAdapter.notifyDataSetChanged()
        setOfflineView(true)
        updateProductView()
    }
}
