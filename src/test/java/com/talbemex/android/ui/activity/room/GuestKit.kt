package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.widget.BaseDialog
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.baselib.widget.js.JsCallbackFunction
import com.google.gson.Gson
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.bean.PlaybackUptokenBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.data.repository.PlaybackRepository
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.data.repository.ProductRepository
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.util.HawkUtil
import com.talbemex.android.widget.PanoPreviewView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Guest-side tests: the host's part (rooms, going live, passwords) is played through the app's repositories on the
 * stand-in server; the guest's part through taps and dialogs.
 */
object GuestKit {

    /** The host of the last room made by [hostRoom]. */
    lateinit var host: UserBean

    /** Registers a host on the stand-in and stores it as the logged-in user. */
    fun logInHost(nickname: String = "主播") {
        val mobile = "138" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", nickname)
        host = UserBean(0, nickname, mobile, 0, 1, null, token)
        Hawk.put(HawkUtil.KEY_LOCAL_USER, host)
    }

    /** Runs a repository call as the host of the last room, then logs the host out again. */
    fun <T> asHost(start: (IBaseUserApiResultListener) -> Unit): T {
        Hawk.put(HawkUtil.KEY_LOCAL_USER, host)
        try {
            return call(start)
        } finally {
            Hawk.delete(HawkUtil.KEY_LOCAL_USER)
        }
    }

    /** Runs one repository call and waits for its answer, which must be a success. */
    fun <T> call(start: (IBaseUserApiResultListener) -> Unit): T = UiDriver.call(start)

    /** A host's room, made as the host's room list makes it; the guest is logged out afterwards. */
    fun hostRoom(name: String = "样板间", edit: ((Int, IBaseUserApiResultListener) -> Unit)? = null): RoomBean {
        logInHost()
        var room = call<RoomBean> { RoomRepository.INSTANCE.createRoom(name, "主播", it) }
        if (edit != null) {
            call<Any> { edit(room.id, it) }
            room = call { RoomRepository.INSTANCE.getRoom(room.id, it) }
        }
        Hawk.delete(HawkUtil.KEY_LOCAL_USER)
        return room
    }

    /** Lets the main looper run (answers from the stand-in arrive there) until the condition holds, 10 s at most. */
    fun idleUntil(condition: () -> Boolean) = UiDriver.idleUntil("the condition", condition)

    /** QMUI's onClick drops taps within 200 ms of the previous one, so time moves on first. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's message dialog on screen (not the loading tip), or null. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it is BaseDialog && it.isShowing }

    /** The krpano page's bridge into the app: the test plays the web view's part through it. */
    fun panoJs(preview: PanoPreviewView): JsCallbackFunction {
        val panoView = (preview.getChildAt(0) as ViewGroup).findViewById<PanoView>(R.id.pano_view)
        return shadowOf(panoView.view as WebView).getJavascriptInterface(PanoView.JS_NAME) as JsCallbackFunction
    }

    /** The bottom sheet on screen; taps its item with this tag. */
    fun tapSheetItem(tag: Int) {
        val sheet = ShadowDialog.getShownDialogs().last { it is GridBottomSheet && it.isShowing }
        tap(sheet.findViewById<ViewGroup>(R.id.ly_content).findViewWithTag(tag))
    }

    /** The last script the app ran in the krpano page of a preview. */
    fun panoScript(preview: PanoPreviewView): String {
        val panoView = (preview.getChildAt(0) as ViewGroup).findViewById<PanoView>(R.id.pano_view)
        return shadowOf(panoView.view as WebView).lastEvaluatedJavascript ?: ""
    }

    fun dialogTitle(): String {
        val d = dialog()
        assertNotNull("no dialog", d)
        return d!!.findViewById<TextView>(R.id.title_text).text.toString()
    }

    fun dialogMessage(): String = dialog()!!.findViewById<TextView>(R.id.subtitle_text).text.toString()

    fun confirmDialog() = tap(dialog()!!.findViewById(R.id.confirm_text))

    fun cancelDialog() = tap(dialog()!!.findViewById(R.id.cancel_text))

    /** The activity started last, checked to be of the given class. */
    fun startedActivity(activity: Activity, cls: Class<*>) = shadowOf(activity).nextStartedActivity.also {
        assertNotNull("nothing started", it)
        assertEquals(cls.name, it.component!!.className)
    }

    /** A room with a panorama (the default content) and an album, as the host's content pages make it. */
    fun hostRoomWithContent(name: String = "样板间"): Triple<RoomBean, ProductBean, ProductBean> {
        var pano: ProductBean? = null
        var album: ProductBean? = null
        val room = hostRoom(name) { id, l ->
            pano = call { ProductRepository.INSTANCE.createProduct("", 0, "7bX2kQ9mVa1", id, it) }
            album = call { ProductRepository.INSTANCE.createProduct("客厅相册", 1, "", id, it) }
            RoomRepository.INSTANCE.editRoom(defaultGoodsId = pano!!.id, roomId = id, listener = l)
        }
        return Triple(room, pano!!, album!!)
    }

    /** The host's side of a live room, played through the IM and audio stand-ins as the host's live room does. */
    class Host(private val room: RoomBean) {
        private val id = "${room.liveId}"
        val im = V2TIMManager()
        val rtc = TRTCCloud()
        /** Messages the host received: sender and message. */
        val received = mutableListOf<Pair<String, RoomImMsgBean>>()
        val inAudioRoom = mutableSetOf<String>()
        val audioOn = mutableMapOf<String, Boolean>()

        /** Sets the room live on the stand-in (with this member count), opens its IM group and enters its audio room. */
        fun goLive(memberCount: Int? = null): Host {
            asHost<Any> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 1, memberCount, false, null, null, it) }
            im.login(id, "sig-$id", null)
            im.createGroup("AVChatRoom", id, room.name, null)
            im.addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
                override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
                    received += sender!!.userID to Gson().fromJson(text, RoomImMsgBean::class.java)
                }
            })
            rtc.setListener(object : TRTCCloudListener() {
                override fun onRemoteUserEnterRoom(userId: String) { inAudioRoom += userId }
                override fun onRemoteUserLeaveRoom(userId: String, reason: Int) { inAudioRoom -= userId }
                override fun onUserAudioAvailable(userId: String, available: Boolean) { audioOn[userId] = available }
            })
            rtc.enterRoom(TRTCCloudDef.TRTCParams().apply { userId = id; roomId = room.liveId }, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
            rtc.startLocalAudio()
            idleUntil { true }
            return this
        }

        /** Sends one room message to the group, as the host's live room sends it. */
        fun send(type: Int, action: Int, vararg payload: Any, to: String = "") {
            im.sendGroupTextMessage(Gson().toJson(RoomImMsgBean(type, action, to, arrayListOf(*payload))), id, 1, null)
            idleUntil { true }
        }

        fun leave() {
            rtc.exitRoom()
            im.dismissGroup(id, null)
            im.logout(null)
            idleUntil { true }
        }
    }

    /**
     * One recorded session of the room with these commands, as the host's live room records it (data uploaded as gzip
     * JSON) and ends it with its playback, so the stand-in stores the recording of the audio room; without audio the
     * data key goes first and the live ends without its playback, as a failed end does. Returns the playback as the host lists it.
     */
    fun record(room: RoomBean, commands: List<RoomImMsgBean>, withAudio: Boolean = true): PlaybackBean {
        val live = call<LiveBean> { LiveRepository.INSTANCE.getLiveInfo(room.liveId, "", it) }
        val id = asHost<RoomPlaybackBean> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 1, null, true, null, null, it) }.playbackId!!
        val tokens = asHost<List<PlaybackUptokenBean>> { PlaybackRepository.INSTANCE.getPlaybackUptoken("$id.gz", it) }
        val json = Gson().toJson(PlaybackDataBean(live, PlaybackDataBean.PlaybackDataBean(ArrayList(commands))))
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(json.toByteArray()) } }.toByteArray()
        val key = call<String> { PlaybackRepository.INSTANCE.uploadPlaybackData(gz, "$id.gz", tokens[0].token, it) }
        if (withAudio) asHost<Any> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 2, 0, null, id, key, it) }
        else {
            asHost<Any> { RoomRepository.INSTANCE.updateLiveStatus(room.id, null, null, null, id, key, it) }
            asHost<Any> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 2, 0, null, null, null, it) }
        }
        asHost<Any> { PlaybackRepository.INSTANCE.getPlaybackComplete(id, it) }
        return asHost<List<PlaybackBean>> { PlaybackRepository.INSTANCE.getPlayBackList(room.id, it) }.single { it.id == id.toLong() }
    }
}
