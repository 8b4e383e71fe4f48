package com.talbemex.android.ui.activity.room

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.sendLoadProductMsg
import com.talbemex.android.ext.sendPanoBigMapMoveMsg
import com.talbemex.android.ext.sendPanoBigMapStatusMsg
import com.talbemex.android.ext.sendPanoHotspotImgMoveMsg
import com.talbemex.android.ext.sendPanoHotspotImgSwitchMsg
import com.talbemex.android.ext.sendPanoHotspotStatusMsg
import com.talbemex.android.ext.sendPanoKrpanoActionMsg
import com.talbemex.android.ext.sendPanoMapStatusMsg
import com.talbemex.android.ext.sendPanoMoveForceMsg
import com.talbemex.android.ext.sendPanoSwitchImgGroupMsg
import com.talbemex.android.ext.sendPanoToggleEmbedVideoMsg
import com.talbemex.android.ext.sendShowTextGroupMsg
import com.talbemex.android.ext.sendShowTextLinkMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.tencent.imsdk.v2.V2TIMManager

/*
 * RoomView
 */
class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    internal var isFreeMode = false              //游客,自由模式
    /**
     * Throttle counter for hotspot image moves; it only ever holds 0 to 5.
     */
    private var mSendPanoHotspotMsgCount = 0    //发送IM消息累计次数
    /**
     * Throttle counter for big map moves; it only ever holds 0 to 5.
     */
    private var mSendPanoMapMsgCount = 0        //发送IM消息累计次数
    private var mShowHotspotImgIndex = 0        //当前查看图片热点索引
    internal var mTime = 0
    /**
     * Stays -1 until the first scene change callback.
     */
    private var mSceneId = -1                   //当前场景ID
    private var mShowHotspotId: String? = null //当前打开热点ID

    internal lateinit var mAuthorizeUserId: String
    internal var isPanoInteractive = false//是否正在与pano互动

    internal var mLastKrLookToMsg: String? = null


    //region krpano webview

    private fun initWebViewListener() {
        findViewById<PanoPreviewView>(R.id.pano_view)?.setListener(object : PanoListener {
            override fun sceneChangedCallback(
                sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean,
                isLoadMsg: Boolean
            ) {
                // The scene ID is recorded even for replayed or free-mode changes. Only live user
                // changes are broadcast.
                mSceneId = sceneBean.id
                if (!isFreeMode && !isLoadMsg) {
                    sendLoadProductMsg(productId = mProduct.id, sceneId = mSceneId.toString())
                }
            }

            override fun krpReadyCallback() {
                //只有在任一页面数据加载成功之后才开启按钮可点击，保证PanoView操作成功
                findViewById<AppCompatCheckBox>(R.id.mark_check)?.isClickable = true


                findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetToPresenter()
                //是否可以进行缩放
                findViewById<PanoPreviewView>(R.id.pano_view)?.setOperationMode(mOperationMode)


                if (mProduct.type == EnumProductType.TYPE_PANO.type) {
                    //全景
                    findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(mProduct.pano.getDefaultSceneId())
                }

            }

            // Camera moves are broadcast only by the room owner: not in free mode, not for albums,
            // not while another user is authorized, and not while the pano is being touched.
            override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
                if (isFreeMode) return
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) return
                if (mAuthorizeUserId.isNotBlank()) return
                if (isPanoInteractive) return
                // Kept so the last broadcast camera position can be reused later.
                mLastKrLookToMsg = "lookto($hlookat, $vlookat, $fov)"
                sendPanoKrpanoActionMsg(
                    actions = arrayListOf(mLastKrLookToMsg)
                )
            }

            override fun krpSendCommandCallback(command: String) {
                if (isFreeMode) return
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) return
                // The command is stamped with the room's offset time before sending, and the same
                // bean is appended to the local message list.
                val roomIMBean = Gson().fromJson(command, RoomImMsgBean::class.java)
                roomIMBean.offsetTime = mTime
                V2TIMManager.getInstance().sendGroupTextMessage(
                    Gson().toJson(roomIMBean),
                    mRoom.liveId.toString(),
                    1,
                    null
                )

                ImMsgExt.imMsgList.add(roomIMBean)
            }

            override fun mapStatusCallback(isShow: Boolean) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoMapStatusMsg(isShow = isShow)

            }

            override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
                // Showing the big map hides the content layout and updates the chat state before
                // the visibility is applied. This happens for replayed messages too, which only
                // skip the broadcast.
                findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = if (isShow) {
                    updateChatShowStatus(true)
                    View.GONE
                } else View.VISIBLE
                if (isLoadMsg) return
                if (isShow) {
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    sendPanoBigMapStatusMsg(isShow = isShow)
                } else {
                    // Closing is broadcast even in free mode or while authorized; only opening is
                    // restricted.
                    sendPanoBigMapStatusMsg(isShow = isShow)

                }

            }

            override fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float) {
                // Sends one update in six: counts 0 to 4 only increment and return, and the sixth
                // call (count 5) resets to 0 and falls through. The counter advances even in free
                // mode or while authorized, since it runs before those checks.
                if ((mSendPanoMapMsgCount / 5) == 0) {
                    mSendPanoMapMsgCount++
                    return
                }
                mSendPanoMapMsgCount = 0

                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoBigMapMoveMsg(
                    jsonStr = Gson().toJson(ImgMatrixBean(rx = rx, ry = ry, rw = rw, rh = rh))
                )
            }

            override fun hotspotStatusCallback(
                isShow: Boolean,
                type: Int?,
                hotspotID: String?,
                isLoadMsg: Boolean
            ) {
                //用户操作
                mShowHotspotId = hotspotID ?: ""
                when {
                    isShow -> {
                        findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
                        updateChatShowStatus(true)
                        when (type) {
                            EnumPanoHotspotType.TYPE_LINK.type, EnumPanoHotspotType.TYPE_VIDEO.type,
                            EnumPanoHotspotType.TYPE_TEXT.type, EnumPanoHotspotType.TYPE_ARTICLE.type,
                            EnumPanoHotspotType.TYPE_AUDIO.type
                            -> {
                                // These returns leave the whole callback, not just the when. This
                                // matches the checks below, so the prompt appears only for these
                                // types when a live owner action opens them.
                                if (isFreeMode) return
                                if (mAuthorizeUserId.isNotBlank()) return
                                if (isLoadMsg) return
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.room_is_free_by_user))
                            }
                        }
                    }
                    else -> {
                        findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE
                    }
                }
                if (isLoadMsg) return
                if (isShow) {
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    sendPanoHotspotStatusMsg(hotspotId = mShowHotspotId, isShow = isShow)
                } else {
                    // As with the big map, closing is always broadcast unless it came from a
                    // replayed message.
                    sendPanoHotspotStatusMsg(hotspotId = mShowHotspotId, isShow = isShow)
                }
            }

            override fun hotspotImgSwitchCallback(imgIndex: Int) {
                mShowHotspotImgIndex = imgIndex
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoHotspotImgSwitchMsg(index = imgIndex)

            }

            override fun hotspotImgChangedCallback(jsonStr: String) {
                // Same one-in-six throttle as the big map: five calls are dropped, then the
                // counter resets and the sixth may be sent.
                if ((mSendPanoHotspotMsgCount / 5) == 0) {
                    mSendPanoHotspotMsgCount++
                    return
                }
                mSendPanoHotspotMsgCount = 0

                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoHotspotImgMoveMsg(
                    jsonStr = jsonStr
                )
            }

            override fun sceneListStatusCallback(isShow: Boolean) {
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.VISIBLE
                }
            }

            override fun textGroupListStatusCallback(isShow: Boolean) {
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.VISIBLE
                }
            }

            override fun switchTextGroup(groupID: String) {
                if (isFreeMode) return
                sendShowTextGroupMsg(groupID = groupID)

            }

            override fun textLinkStatusCallback(isShow: Boolean, link: String) {
                // A text link is not a hotspot, so the current hotspot ID is cleared.
                mShowHotspotId = ""
                if (isShow) {
                    findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
                    updateChatShowStatus(true)
                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.room_is_free_by_user))
                    sendShowTextLinkMsg(link = link)
                } else {
                    findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE

                    if (isFreeMode) return
                    if (mAuthorizeUserId.isNotBlank()) return
                    // Closing a text link reuses the hotspot close message without an ID.
                    sendPanoHotspotStatusMsg(isShow = false)
                }

            }

            override fun krpImageGroupChangeCallback(hotspotId: String, index: Int) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return

                sendPanoSwitchImgGroupMsg(hotspotId = hotspotId, index = index)
            }

            override fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return

                sendPanoToggleEmbedVideoMsg(hotspotId = hotspotId, status = status)
            }

            // Interaction tracking applies only while a user is authorized. Cancelling the pending
            // runnable keeps the interactive state until the next deactivation.
            override fun krpUserInteractiveCallback() {
                if (isFreeMode) return
                if (mAuthorizeUserId.isBlank()) return
                isPanoInteractive = true
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
            }

            override fun krpUserDeactiveCallback() {
                if (isFreeMode) return
                if (mAuthorizeUserId.isBlank()) return
                // Removing first leaves at most one pending runnable, so it fires 1000 ms after
                // the last deactivation.
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                mHandler.postDelayed(mKrpanoInteractiveRunnable, 1000)
            }

            override fun krpSetMoveForceCallback(hSpeed: Float, vSpeed: Float) {
                if (isFreeMode) return
                if (mAuthorizeUserId.isNotBlank()) return
                sendPanoMoveForceMsg(hSpeed = hSpeed, vSpeed = vSpeed)

            }

            override fun mixOperationPromptCallback(msg: String) {
                showPrompt(msg, 1000)
            }
        })
    }
}
