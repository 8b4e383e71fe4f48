package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ui.fragment.room.PlaybackFragment
import com.talbemex.android.util.HawkUtil
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.umeng.socialize.ShareAction
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * A host signed in on the stand-in server with a room holding a panorama (the default product) and an album, the
 * live room started as RoomInformationActivity starts it, and guests who join its IM group and audio room.
 */
abstract class LiveRoomFixture {

    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected lateinit var room: RoomBean
    protected lateinit var pano: ProductBean
    protected lateinit var album: ProductBean
    protected lateinit var host: UserBean
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val guests = mutableListOf<Guest>()

    @Before
    fun setUpRoom() {
        TestServer.server
        Hawk.deleteAll()
        ImMsgExt.imMsgList.clear()
        ShareAction.SHARED.clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val mobile = "139" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", "小王")
        host = UserBean(0, "小王", mobile, 0, 1, null, token)
        Hawk.put(HawkUtil.KEY_LOCAL_USER, host)
        val created = call<RoomBean> { RoomRepository.INSTANCE.createRoom("样板间", "小王", it) }
        pano = call { ProductRepository.INSTANCE.createProduct("", 0, "7bX2kQ9mVa1", created.id, it) }
        album = call { ProductRepository.INSTANCE.createProduct("客厅相册", 1, "", created.id, it) }
        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = pano.id, roomId = created.id, listener = it) }
        room = serverRoom(created.id)
    }

    @After
    fun tearDown() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        guests.forEach { it.leave() }
        idle()
    }

    /** Starts the live room as RoomInformationActivity does; with the microphone allowed it waits until it is live. */
    protected fun startRoom(enablePlayback: Boolean = false, micAllowed: Boolean = true, bean: RoomBean = room): RoomActivity {
        if (micAllowed) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        else shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(app, RoomActivity::class.java)
            .putExtra("key_room_info", bean)
            .putExtra("key_is_enable_playback", enablePlayback)
        val activity = open<RoomActivity>(intent)
        // live: the server has the room at status 1 and the room has sent its state to the group (and kept it)
        if (micAllowed) waitUntil("the room is live") { ImMsgExt.imMsgList.any { it.type == 0 && it.action == 10 } && serverRoom(bean.id).status == 1 }
        return activity
    }

    /** Starts the screen an intent names; it is destroyed after the test. */
    protected fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        controllers += controller
        return controller.get()
    }

    /**
     * The host records a live of the room: live with recording on, a view turn a second in and another three seconds
     * later, a second more, then the end, until the upload's dialog shows. Returns the room screen and the two turns as kept.
     */
    protected fun recordLive(): Pair<RoomActivity, List<RoomImMsgBean>> {
        Hawk.put(HawkUtil.KEY_LOCAL_USER, host)
        val activity = startRoom(enablePlayback = true)
        val js = GuestKit.panoJs(activity.findViewById(R.id.pano_view))
        val turns = listOf(1, 4).map { second ->
            waitUntil("second $second of the live") { activity.mTime >= second }
            js.krpViewChangeCallback(10f * second, 5f, 90f)
            idle()
            ImMsgExt.imMsgList.last { it.type == 1 && it.action == 1 }
        }
        waitUntil("second 5 of the live") { activity.mTime >= 5 }
        tap(activity.findViewById(R.id.close_img))
        latestDialog().confirm()
        waitUntil("the upload") { latestDialog().title() == activity.getString(R.string.room_playback_upload_success) }
        return activity to turns
    }

    /** The seconds of a WAV the stand-in serves, checked to be one. */
    protected fun wavSeconds(url: String): Int {
        val wav = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()
        assertEquals("RIFF/WAVE", String(wav, 0, 4) + "/" + String(wav, 8, 4))
        val le = { at: Int -> ByteBuffer.wrap(wav, at, 4).order(ByteOrder.LITTLE_ENDIAN).int }
        assertEquals(wav.size - 44, le(40))
        return le(40) / le(28) // data bytes over bytes a second
    }

    /**
     * Opens the playback screen an intent names and checks it plays the playback's audio, as long as the stand-in's WAV,
     * with the recorded view turns replayed at their offsets (not a second before).
     */
    protected fun playsAlongItsAudio(intent: Intent, playback: PlaybackBean, turns: List<RoomImMsgBean>) {
        val seconds = wavSeconds(playback.audioUrl)
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(seconds * 1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val activity = open<LivePlaybackActivity>(intent)
        waitUntil("the playback page") { activity.supportFragmentManager.fragments.any { it is PlaybackFragment && it.view != null } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PlaybackFragment>().single().requireView()
        waitUntil("the audio") { page.findViewById<TextView>(R.id.total_time_text).text.toString() == app.getString(R.string.time, seconds / 60, seconds % 60) }
        val preview = page.findViewById<PanoPreviewView>(R.id.pano_view)
        GuestKit.panoJs(preview).krpReadyCallback()
        idle()
        assertEquals(DataSource.toDataSource(playback.audioUrl), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        var at = 0
        for (turn in turns) {
            val script = "callKrpano(\"${turn.payload[0]}\")"
            // the player's position moves with the looper's clock; the screen's timer reads it each (real) second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(turn.offsetTime - 1L - at))
            Thread.sleep(1500)
            idle()
            assertNotEquals(script, GuestKit.panoScript(preview))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            at = turn.offsetTime
            waitUntil("the turn at ${turn.offsetTime} s") { GuestKit.panoScript(preview) == script }
        }
    }

    protected fun serverRoom(id: Int = room.id): RoomBean = call { RoomRepository.INSTANCE.getRoom(id, it) }

    /** Runs a repository call and idles the main looper until its answer arrives. */
    protected fun <T> call(start: (IBaseUserApiResultListener) -> Unit): T = UiDriver.call(start)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitUntil(what: String, condition: () -> Boolean) = UiDriver.idleUntil(what, condition)

    /** QMUI's onClick drops taps closer than 200 ms to the last one, so time moves on before each tap. */
    protected fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    protected fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    protected fun Dialog.title(): String? = findViewById<TextView>(R.id.title_text)?.text?.toString()

    protected fun Dialog.confirm() = tap(findViewById(R.id.confirm_text))

    protected fun newGuest(id: String, nickname: String) = Guest(id, nickname).also { guests += it }

    /** Another user of the room: its own IM session and audio room participant. */
    inner class Guest(val id: String, private val nickname: String) {
        val im = V2TIMManager()
        val rtc = TRTCCloud()
        val received = mutableListOf<RoomImMsgBean>()
        val inAudioRoom = mutableSetOf<String>()
        val audioOn = mutableMapOf<String, Boolean>()

        fun join(): Guest {
            im.login(id, "sig-$id", null)
            im.setSelfInfo(V2TIMUserFullInfo().apply { setNickname(nickname) }, null)
            im.joinGroup("${room.liveId}", null, null)
            im.addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
                override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
                    received += Gson().fromJson(text, RoomImMsgBean::class.java)
                }
            })
            rtc.setListener(object : TRTCCloudListener() {
                override fun onRemoteUserEnterRoom(userId: String) { inAudioRoom += userId }
                override fun onRemoteUserLeaveRoom(userId: String, reason: Int) { inAudioRoom -= userId }
                override fun onUserAudioAvailable(userId: String, available: Boolean) { audioOn[userId] = available }
            })
            rtc.enterRoom(TRTCCloudDef.TRTCParams().apply { userId = id; roomId = room.liveId }, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
            idle()
            return this
        }

        /** The received messages of one kind (type, action) that were meant for everyone or for this guest. */
        fun got(type: Int, action: Int) = received.filter { it.type == type && it.action == action && (it.to.isBlank() || it.to == id) }

        fun leave() {
            rtc.exitRoom()
            im.logout(null)
        }
    }
}
