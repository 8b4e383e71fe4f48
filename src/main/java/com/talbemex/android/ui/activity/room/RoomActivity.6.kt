package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.RefreshRoomHostManageEvent
import com.talbemex.android.event.RefreshRoomMembersManagmentEvent
import com.talbemex.android.event.RoomAuthorizeEvent
import com.talbemex.android.ext.sendUserTalkMsg
import com.talbemex.android.ext.sendUsersMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.util.UserUtil
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    private var isEnablePlayback: Boolean = false
    private lateinit var mProduct: ProductBean
    private lateinit var mAlbumAdapter: MultiTypeAdapter
    private lateinit var mAlbumItems: ArrayList<AssetBean>

    private lateinit var mUserAdapter: MultiTypeAdapter
    private lateinit var mUserItems: ArrayList<RoomUserBean>

    private lateinit var mHostUserBean: RoomUserBean
    private var mTRTCCloud: TRTCCloud? = null
    private var mProducts: ArrayList<ProductBean>? = null

    lateinit var mRoom: RoomBean
    private lateinit var mUserSigBean: UserSigBean
    private val mUsersList: ArrayList<RoomUserBean> = ArrayList()

    private var mPlaybackId: String? = null

    // 临时授权(成为主设)的用户id
    var mAuthorizeUserId: String? = null

    override fun getProductSuccess(productBean: ProductBean) {
        // A reply is applied only if it is still for the current product and that product is an
        // album. Both lists are rebuilt from the same assets sorted by sort.
        if (mProduct.id == productBean.id) {
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                mProduct = productBean

                mAlbumItems.clear()
                mAlbumItems.addAll(mProduct.assets.sortedBy { it.sort })
                // The empty image shows when the album has no assets.
                findViewById<ImageView>(R.id.img_album_empty)?.visibility = if (mAlbumItems.isEmpty()) View.VISIBLE else View.GONE
                mAlbumAdapter.notifyDataSetChanged()

                mImgPreviewItems.clear()
                mImgPreviewItems.addAll(mProduct.assets.sortedBy { it.sort })
                mImgPreviewAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getProductsSuccess(result: ArrayList<ProductBean>) {
        mProducts = result
    }

    override fun playbackFailed(msg: String) {
        // Playback is disabled before the status update, and the dialog closes the activity on its
        // action.
        isEnablePlayback = false
        mPresenter.editRoomStatus(mRoom.id, 2, 0)
        showOneActionDialog(getString(R.string.room_playback_failed), msg) {
            finish()
        }
    }

    override fun uploadPlaybackSuccess(key: String) {
        mPresenter.editRoomStatus(mRoom.id, 2, 0, playbackId = mPlaybackId, playbackKey = key)
    }

    override fun getPlaybackCompleteSuccess() {
        showTwoActionDialog(getString(R.string.room_playback_upload_success), positiveString = getString(R.string.room_back_to_room_list), negativeString = getString(
            R.string.room_enter_manager_page
        ), positiveAction = {
            finish()
        }, negativeAction = {
            startActivity<PlayBackManagerActiviiy>("key_room_id" to mRoom.id, "key_room_info" to mRoom)
            finish()
        })
    }

    override fun shareRoomInfoSuccess(room: RoomBean) {
        mRoom = room
    }

    private fun loginIm() {
        // The IM user id is liveId, the same id used as the TRTC userId. The group is joined only
        // after login succeeds.
        V2TIMManager.getInstance().login(
            mRoom.liveId.toString(), mUserSigBean.userSig,
            object : V2TIMCallback {
                override fun onSuccess() {
                    joinGroup()
                }

                override fun onError(code: Int, desc: String?) {
                    showQuitError("error $code $desc")
                }
            })
    }

    private fun joinGroup() {
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply {
            setNickname(mRoom.presenter)
            faceUrl = "https://media.example/${UserUtil.getAvatar()}"
        }, JoinGroupCallback(this@RoomActivity))
    }

    internal fun enterRoom() {
        val params: TRTCCloudDef.TRTCParams = TRTCCloudDef.TRTCParams().apply {
            sdkAppId = Constants.TX_APP_ID
            userId = mRoom.liveId.toString()
            roomId = mRoom.liveId
            userSig = mUserSigBean.userSig
            role = TRTCCloudDef.TRTCRoleAnchor
        }
        // Volume callbacks arrive every 1000 ms. All three calls do nothing while mTRTCCloud is
        // null.
        mTRTCCloud?.enableAudioVolumeEvaluation(1000)
        mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        mTRTCCloud?.enterRoom(params, 2)
    }

    private fun getGroupMemberInfo(userId: String, isOpenMic: Boolean = false) {
        V2TIMManager.getInstance().getUsersInfo(listOf(userId),
            object : V2TIMValueCallback<List<V2TIMUserFullInfo?>> {
                override fun onSuccess(p0: List<V2TIMUserFullInfo?>?) {
                    // An empty result or an error leaves the user list unchanged.
                    if (p0?.isNotEmpty() == true) {
                        updateUsersData(list = p0, isOpenMic = isOpenMic)
                    }
                }

                override fun onError(code: Int, desc: String?) {

                }
            })
    }

    private fun updateUsersData(
        isAdd: Boolean = true,
        userId: String = "",
        list: List<V2TIMUserFullInfo?>,
        isOpenMic: Boolean = false
    ) {
        if (isAdd) {
            playUserEnterAudio()
            list.forEach { info ->
                info?.run {
                    val b = RoomUserBean(
                        this.userID,
                        this.nickName,
                        this.faceUrl,
                        isUserTalk = isOpenMic,
                        enterTime = System.currentTimeMillis()
                    )
                    addUserEnterView(nickname = this.nickName)
                    // The entry sound and entry view run for every info, but a user already in the
                    // list is not added twice.
                    if (this@RoomActivity.getSameUserBean(this.userID) == null) {
                        this@RoomActivity.mUsersList.add(b)
                    }
                }
            }
        } else {
            this@RoomActivity.getSameUserBean(userId, true)
            //退出了被授权的用户，直接回收授权回来
            if (mAuthorizeUserId == userId) {
                onAuthorize(RoomAuthorizeEvent("", "", true))
            }
        }
        updateUsersView()
        // The displayed count stops at 999, while editRoomStatus still gets the real size.
        findViewById<TextView>(R.id.user_count_text)?.text =
            if (mUsersList.size >= 999) getString(
                R.string.room_user_count,
                999
            ) else getString(R.string.room_user_count, mUsersList.size)
        sendUsersMsg(users = mUsersList)
        mPresenter.editRoomStatus(mRoom.id, userCount = mUsersList.size)
        EventBus.getDefault().post(RefreshRoomMembersManagmentEvent())
        // Host management is refreshed only while its sheet is visible. Members management is
        // refreshed every time.
        if (this@RoomActivity.mHostSettingsBottomSheet.isSupportVisible) {
            EventBus.getDefault().post(RefreshRoomHostManageEvent())
        }
    }

    private fun getSameUserBean(userId: String, isMoved: Boolean = false): RoomUserBean? {
        // Returning right after remove ends the loop, so the list is never iterated after it
        // changes. With isMoved, the first match is dropped and null is returned.
        synchronized(this@RoomActivity.mUsersList) {
            this@RoomActivity.mUsersList.forEach { b ->
                if (b.userId == userId) {
                    return if (isMoved) {
                        this@RoomActivity.mUsersList.remove(b)
                        null
                    } else b
                }
            }
        }
        return null
    }

    private fun updateUsersView() {
        // Sorting first decides which three talkers are displayed.
        mUsersList.sort()
        mUserItems.clear()
        val users: MutableMap<String, RoomUserBean> = HashMap()
        // The host leads the list only while the mic box is checked and the host is talking.
        if (findViewById<AppCompatCheckBox>(R.id.mic_check).isChecked) {
            if (mHostUserBean.isUserTalk) {
                mUserItems.add(mHostUserBean)
                users[mHostUserBean.userId] = mHostUserBean
            }
        }
        mUsersList.forEach { userBean ->
            if (userBean.isUserTalk) {
                // At most three talking users are displayed, but the map keeps every talking user
                // for the talk message.
                if (mUserItems.size < 3) {
                    mUserItems.add(userBean)
                }
                users[userBean.userId] = userBean
            }
        }
        mUserAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.no_talk_text)?.visibility = if (mUserItems.isEmpty()) View.VISIBLE else View.GONE

        // The talk list is re-sent only when the set of talking users changes, by size or by
        // membership under RoomUserBean equality, so unchanged refreshes send no message.
        if (users.size != this@RoomActivity.mUserTalkList.size || users.values.any {
                !this@RoomActivity.mUserTalkList.contains(it)
            }) {
            mUserTalkList.clear()
            mUserTalkList.addAll(users.values)
            sendUserTalkMsg(users = mUserTalkList)
        }
    }


    private fun updateChatList() {
        mChatAdapter.notifyDataSetChanged()
        if (mChatItems.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)
        }

        mDefaultChatItems.clear()
        if (mChatItems.size <= 3) {
            mDefaultChatItems.addAll(mChatItems)
        } else {
            // Shows the newest three messages in chronological order: items is newest-first, so
            // with a, b, c, d, e the list becomes c, d, e.
            val items = mChatItems.reversed()
            mDefaultChatItems.add(0, items[2])
            mDefaultChatItems.add(1, items[1])
            mDefaultChatItems.add(2, items[0])
        }
        mDefaultChatAdapter.notifyDataSetChanged()
        // The "more" hint appears only when exactly three messages are shown, which includes a
        // chat of exactly three.
        findViewById<TextView>(R.id.chat_more_text)?.visibility =
            if (mDefaultChatItems.size < 3) View.GONE else View.VISIBLE
    }
}
