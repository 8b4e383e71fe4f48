package com.talbemex.android.ui.fragment.room

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.util.ArrayList

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    private lateinit var mLive: LiveBean
    private var isOfflineMode = false

    private fun updatePanoListStatusCallback(isShow: Boolean) {
        // Offline mode toggles the product layout and the appointment button; live mode toggles
        // only the chat layout. isShow true hides them.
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
                // The appointment button is only ever shown in this branch, never hidden.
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

    private var mTRTCCloud: TRTCCloud? = null
    private lateinit var mUserSigBean: UserSigBean
    private var mNickname = ""
    private val mUsersList = ArrayList<RoomUserBean>()


// -------------------------------用户列表-------------------------------

    private fun String.getSameUserBean(): RoomUserBean? {
        // The lookup holds the mUsersList lock while scanning. It returns the first entry with a
        // matching userId, or null if there is none.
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
        // Blank nicknames add no line.
        if (nickname.isBlank()) return
        val tvUserEnter = TextView(mContext)
        tvUserEnter.setTextColor(Color.WHITE)
        tvUserEnter.textSize = 10f
        tvUserEnter.setShadowLayer(5f, 0f, 5f, Color.BLACK)
        tvUserEnter.setPadding(0, 0, dip(5), dip(5))
        tvUserEnter.setSingleLine(true)
        // Long nicknames are cut in the middle so the text stays on one line.
        tvUserEnter.ellipsize = TextUtils.TruncateAt.MIDDLE
        tvUserEnter.text = getString(R.string.room_user_enter_room, nickname)
        requireView().findViewById<LinearLayout>(R.id.user_enter_layout)?.addView(tvUserEnter)
        // Each added line posts mUserEnterRunnable to run 2000 ms later.
        mHandler.postDelayed(mUserEnterRunnable, 2000)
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
        val v2TIMManager = V2TIMManager.getInstance()
        // If IM is already logged in, login is skipped and the group is joined directly.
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

    private fun joinGroup() {
        val v2TIMUserFullInfo = V2TIMUserFullInfo()
        v2TIMUserFullInfo.setNickname(mNickname)
        if (UserUtil.isLogin() && UserUtil.getAvatar().isNotBlank()){
            v2TIMUserFullInfo.faceUrl = "https://media.example/${UserUtil.getAvatar()}"
        }
        val v2TIMManager = V2TIMManager.getInstance()
        // The profile is set before the group join, which runs only from this success callback. A
        // failure in either step ends in the quit dialog.
        v2TIMManager.setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback {
            override fun onSuccess() {
                // Join the chat group of this live room once the profile is set
                V2TIMManager.getInstance().joinGroup(mLive.id.toString(), null, object : V2TIMCallback {
                    override fun onSuccess() {
                    }

                    override fun onError(code: Int, desc: String?) {
                        showQuitDialog("error $code $desc")
                    }
                })
            }

            override fun onError(code: Int, desc: String?) {
                showQuitDialog("error $code $desc")
            }
        })
    }

    fun enterRoom() {
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = Constants.TX_APP_ID
        params.userId = mUserId
        // The room id and the chat group id both come from mLive.id; the group uses its string
        // form.
        params.roomId = mLive.id
        params.userSig = mUserSigBean.userSig

        // Volume callbacks arrive every 1000 ms.
        mTRTCCloud?.enableAudioVolumeEvaluation(1000)

        mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)

        //进入房间
        mTRTCCloud?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }

}
