package com.talbemex.android.ui.activity.room

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.event.RefreshRoomMembersManagmentEvent
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.sendPanoHotspotStatusMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.Timer
import org.greenrobot.eventbus.EventBus

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {
    private lateinit var mRoom: RoomBean
    private var isEnablePlayback: Boolean = false
    private var mTRTCCloud: TRTCCloud? = null
    private lateinit var mImMsgListener: V2TIMSimpleMsgListener
    private var mSceneId: Int = -1
    private lateinit var mProduct: ProductBean
    private var mTimer: Timer? = null
    private val mTimerTask = RoomTimerTask(this)
    private lateinit var mAlbumAdapter: MultiTypeAdapter
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private var mUserSigBean: UserSigBean? = null
    private var mPlaybackId: String? = null
    private var mImgData: AssetBean? = null


    /**准备音视频监听*/
    private fun initTRTCListener() {
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                showQuitError("error ${errCode} ${errMsg}")
            }

            override fun onEnterRoom(result: Long) {
                // A positive result means the room was entered, and only then is the class marked
                // as started (status 1) with the mic box checked. Zero or a negative result ends
                // the room.
                if (result > 0) {
                    mPresenter.editRoomStatus(mRoom.id, 1, isEnablePlayback = isEnablePlayback)
                    findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked = true
                } else {
                    showQuitError(getString(R.string.room_init_room_error))
                }
            }

            override fun onRemoteUserEnterRoom(userId: String?) {
                userId?.let {
                    getGroupMemberInfo(userId)
                }
            }

            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                userId?.let {
                    updateUsersData(false, it, listOf())
                }
            }

            override fun onUserVoiceVolume(
                userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?,
                totalVolume: Int
            ) {
                userVolumes?.forEach { it ->
                    if (it.userId == mRoom.liveId.toString()) {
                        // Counts as talking only when the volume is 10 or more and the mic is
                        // open. So noise from a muted user never lights the indicator.
                        mHostUserBean.userTalk = it.volume >= 10 && mHostUserBean.isOpenMic
                        if (findViewById<AppCompatCheckBox>(R.id.mic_check).isChecked) {
                            // The icon has three levels: 0–10 uses the base icon, 11–50 the middle
                            // one, and above 50 the loudest one.
                            if (it.volume <= 10) {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on)
                            } else if (it.volume <= 50) {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on_10)
                            } else {
                                findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                                        getDrawable(R.mipmap.ic_room_mic_on_50)
                            }
                        }
                    } else {
                        getSameUserBean(it.userId)?.let { u ->
                            u.userTalk = it.volume >= 10 && u.isOpenMic
                        }
                    }
                }
                updateUsersView()
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                userId?.let {
                    getSameUserBean(it)?.let { u ->
                        u.isOpenMic = available
                        // A user whose audio stops cannot still be talking, so the flag is cleared
                        // to keep the indicator from staying lit.
                        if (!available) {
                            u.userTalk = false
                        }
                        updateUsersView()
                        //更新管理菜单里的权限
                        EventBus.getDefault().post(RefreshRoomMembersManagmentEvent())
                    }
                }
            }

            override fun onConnectionLost() { //连接断开
                val toast = Toast.makeText(this@RoomActivity, "服务器断开连接", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onTryToReconnect() { //正在重连
                val toast =
                        Toast.makeText(this@RoomActivity, "服务器断开连接,正在尝试重连", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onConnectionRecovery() { //重连上来
                val toast = Toast.makeText(this@RoomActivity, "服务器恢复连接", Toast.LENGTH_SHORT)
                toast.show()
            }
        })

    }


    /**准备聊天监听*/
    private fun initImListener() {
        mImMsgListener = object : V2TIMSimpleMsgListener() {
            override fun onRecvGroupTextMessage(
                msgID: String?,
                groupID: String?,
                sender: V2TIMGroupMemberInfo?,
                text: String?
            ) {
                // The chat group ID is the room's liveId as a string. Messages from any other
                // group the user belongs to are dropped here.
                if (groupID != mRoom.liveId.toString()) return
                if (sender != null && text != null) {
                    checkRecvGroupMsg(sender.userID, text)
                }
            }
        }
        // The listener is registered on the shared V2TIMManager instance.
        V2TIMManager.getInstance().addSimpleMsgListener(mImMsgListener)
    }

    override fun loadData() {
        findViewById<PanoPreviewView>(R.id.pano_view)?.initLoad()
        updateProductView()
        // The user signature is only fetched once recording is allowed. Otherwise the fetch waits
        // for the permission result.
        if (hasPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))) {
            mPresenter.getUserSig(mRoom.liveId.toString())
        } else {
            requestPermission(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }


    private fun updateProductView() {
        findViewById<TextView>(R.id.product_name_text)?.text = mProduct.name
        // A new product drops any image preview left from the previous one.
        mImgData = null
        if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
            //相册
            findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.GONE
            findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot()
            sendPanoHotspotStatusMsg(isShow = false)
            findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.VISIBLE
            findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
            //相册的情况需要判断定位是否开启，是的话关闭定位
            if (findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            }
            //更新列表数据
            mAlbumItems.clear()
            // Both the album list and the preview list use the same ascending `sort` order, so a
            // position means the same asset in each.
            mAlbumItems.addAll(mProduct.assets.sortedBy { it.sort })
            findViewById<ImageView>(R.id.img_album_empty)?.visibility =
                    if (mAlbumItems.isEmpty()) View.VISIBLE else View.GONE
            mAlbumAdapter.notifyItemRangeChanged(0, mAlbumItems.size)
            //更新图片预览
            getMImgPreviewItems().clear()
            getMImgPreviewItems().addAll(mProduct.assets.sortedBy { it.sort })
            getMImgPreviewAdapter().notifyDataSetChanged()
        } else {
            // The scene ID is taken from the panorama's default scene. It stays -1 until a
            // non-album product is shown.
            mSceneId = getDefaultSceneId(mProduct.pano)
            findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.GONE
            findViewById<PanoPreviewView>(R.id.pano_view)?.setPanoBean(mProduct.pano)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1 is the request code passed in loadData for RECORD_AUDIO.
        if (requestCode == 1) {
            //录音权限
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPresenter.getUserSig(mRoom.liveId.toString())
            } else {
                showQuitError(getString(R.string.room_permission_error_text))
            }
        }
    }


    /**获取到TrtcSig，开始登录*/
    override fun getUserSigSuccess(userSigBean: UserSigBean) {
        mUserSigBean = userSigBean
        showLoading()
        loginIm()
        //获取多组件事物数据
        mPresenter.getProducts(mRoom.id)
    }

    override fun editRoomStatusSuccess(status: Int?, roomPlaybackBean: RoomPlaybackBean) {
        // When the activity is closing, this result answers the end-of-class call made on exit.
        // Only the room list refresh is needed, and no timer or enter message may start.
        if (isFinishing) {
            EventBus.getDefault().post(RefreshRoomListEvent())
            return
        }
        status?.let {
            when (status) {
                //开始上课
                1 -> {
                    // If the response has no playback ID, the one already stored is kept.
                    roomPlaybackBean.playbackId?.let {
                        mPlaybackId = it
                    }
                    // Any earlier timer is cancelled so only one timer ticks. A cancelled Timer
                    // cannot schedule again, so a new one is created.
                    if (mTimer != null) {
                        mTimer?.cancel()
                    }
                    mTimer = null
                    mTimer = Timer()
                    // The first tick comes after 1000 ms, then one every 1000 ms.
                    mTimer?.schedule(mTimerTask, 1000, 1000)
                    //发送主动进来的消息
                    sendUserEnterMsg("")
                }
                //下课成功，发送刷新列表的信息
                2 -> {
                    if (isEnablePlayback) {
                        // The counter is set to zero before the playback-completion check starts.
                        mPresenter.mPlaybackCompleteCount = 0
                        mPresenter.getPlaybackComplete(mPlaybackId)
                    }
                    EventBus.getDefault().post(RefreshRoomListEvent())
                }
            }
        }
    }

    override fun editRoomStatusFailed(status: Int, errorMsg: String) {
        when (status) {
            // Failing to start the class leaves the room. A failed end only matters when playback
            // is on, and other statuses are ignored.
            1 -> showQuitError(errorMsg)
            2 -> if (isEnablePlayback) playbackFailed(errorMsg)
            else -> {
            }
        }
    }
}
