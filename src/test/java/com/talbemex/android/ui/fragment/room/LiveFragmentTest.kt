package com.talbemex.android.ui.fragment.room

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ext.TAG_SHARE_WX_FRIEND
import com.talbemex.android.ui.activity.room.GuestKit.Host
import com.talbemex.android.ui.activity.room.GuestKit.confirmDialog
import com.talbemex.android.ui.activity.room.GuestKit.dialog
import com.talbemex.android.ui.activity.room.GuestKit.dialogMessage
import com.talbemex.android.ui.activity.room.GuestKit.dialogTitle
import com.talbemex.android.ui.activity.room.GuestKit.hostRoomWithContent
import com.talbemex.android.ui.activity.room.GuestKit.idleUntil
import com.talbemex.android.ui.activity.room.GuestKit.panoJs
import com.talbemex.android.ui.activity.room.GuestKit.panoScript
import com.talbemex.android.ui.activity.room.GuestKit.tap
import com.talbemex.android.ui.activity.room.GuestKit.tapSheetItem
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LiveFragmentTest {

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<LivePlaybackActivity>>()
    private val hosts = mutableListOf<Host>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        hosts.forEach { it.leave() }
        V2TIMManager.getInstance().logout(null)
        TRTCCloud.destroySharedInstance()
    }

    /** The guest joins by the room's number, as JoinRoomActivity opens the room. */
    private fun join(liveId: Int): LivePlaybackActivity {
        val intent = Intent(app, LivePlaybackActivity::class.java)
            .putExtra("key_live_id", liveId)
            .putExtra("key_user_nickname", "小王")
            .putExtra("key_live_playback_from_page_type", LivePlaybackFromPageType.TYPE_JOIN_ROOM.type)
        val controller = Robolectric.buildActivity(LivePlaybackActivity::class.java, intent).setup()
        controllers += controller
        return controller.get()
    }

    private fun LivePlaybackActivity.live() = supportFragmentManager.fragments.filterIsInstance<LiveFragment>().single()

    private fun LiveFragment.pano() = requireView().findViewById<PanoPreviewView>(R.id.pano_view)

    /** Joins a live room and lets its krpano page come up; returns once the guest is in the audio room. */
    private fun joinLive(host: Host, liveId: Int): LiveFragment {
        val activity = join(liveId)
        idleUntil { activity.supportFragmentManager.fragments.any { it is LiveFragment && it.isSupportVisible } }
        val live = activity.live()
        panoJs(live.pano()).krpReadyCallback()
        idleUntil { host.inAudioRoom.isNotEmpty() }
        return live
    }

    @Test
    fun aGuestJoinsTheLiveRoomAndFollowsTheHost() {
        val (room, pano, album) = hostRoomWithContent("直播间")
        val host = Host(room).goLive().also { hosts += it }
        val live = joinLive(host, room.liveId)

        // signed into IM, in the room's group and its audio room; the host hears the guest is ready
        val guestId = V2TIMManager.getInstance().loginUser
        assertTrue(guestId.startsWith("user_app_android_"))
        assertTrue(host.im.getGroupMemberIDs("${room.liveId}").contains(guestId))
        assertEquals(setOf(guestId), host.inAudioRoom)
        idleUntil { host.received.any { it.first == guestId && it.second.type == 0 && it.second.action == 2 } }

        // the host opens the album, then goes back to the panorama and turns the view
        host.send(0, 0, album.id)
        assertEquals("客厅相册", live.requireView().findViewById<TextView>(R.id.product_name_text).text.toString())
        assertEquals(View.VISIBLE, live.requireView().findViewById<View>(R.id.album_layout).visibility)
        assertEquals(View.GONE, live.pano().visibility)
        host.send(0, 0, pano.id)
        assertEquals(View.VISIBLE, live.pano().visibility)
        host.send(1, 1, "lookto(10.0, -5.5, 90.0)")
        assertEquals("callKrpano(\"lookto(10.0, -5.5, 90.0)\")", panoScript(live.pano()))

        // someone else than the host or the controlling user can't open a product, turn the view, nor
        // kick the guest out; a message that isn't text is passed over
        val other = com.tencent.imsdk.v2.V2TIMManager().apply { login("intruder", "sig", null); joinGroup("${room.liveId}", null, null) }
        idleUntil { true }
        other.sendGroupTextMessage("""{"type":0,"action":0,"to":"","payload":[${album.id}]}""", "${room.liveId}", 1, null)
        other.sendGroupCustomMessage(byteArrayOf(1), "${room.liveId}", 1, null)
        other.sendGroupTextMessage("""{"type":0,"action":1,"to":"$guestId","payload":[]}""", "${room.liveId}", 1, null)
        other.sendGroupTextMessage("""{"type":1,"action":1,"to":"","payload":["lookto(1.0, 2.0, 3.0)"]}""", "${room.liveId}", 1, null)
        idleUntil { true }
        assertEquals(View.VISIBLE, live.pano().visibility)
        assertEquals("callKrpano(\"lookto(10.0, -5.5, 90.0)\")", panoScript(live.pano()))
        assertTrue(Hawk.get("key_kick_out_recode", ArrayList<Any>()).isEmpty())
        other.logout(null)
    }

    @Test
    fun theMoreSheetSharesShowsTheQrCodeAndAppliesForControlAndTheHostInvitesToTheMic() {
        val (room, _, _) = hostRoomWithContent("直播间")
        val host = Host(room).goLive().also { hosts += it }
        val live = joinLive(host, room.liveId)
        val guestId = V2TIMManager.getInstance().loginUser
        val more = live.requireView().findViewById<View>(R.id.more_img)

        // share to WeChat friends through the share sheet
        ShareAction.SHARED.clear()
        tap(more)
        tapSheetItem(LiveFragment.TAG_SHARE)
        tapSheetItem(TAG_SHARE_WX_FRIEND)
        assertEquals(listOf(SHARE_MEDIA.WEIXIN to Constants.URL_ROOM(room.liveId)), ShareAction.SHARED.map { it.platform to it.media.url })

        // the room's QR code
        tap(more)
        tapSheetItem(LiveFragment.TAG_QRCODE)
        val qr = dialog()!!
        assertTrue(qr.findViewById<ImageView>(R.id.iv_qr).drawable != null)
        qr.dismiss()

        // apply for control: confirmed, the host gets the request
        tap(more)
        tapSheetItem(LiveFragment.TAG_CONTROL)
        assertEquals(app.getString(R.string.live_dialog_is_apply_control_title), dialogTitle())
        confirmDialog()
        idleUntil { host.received.any { it.second.action == 18 } }
        assertEquals(listOf(guestId), host.received.filter { it.second.action == 18 }.map { it.second.payload[0] })
        assertEquals(app.getString(R.string.live_dialog_is_send_control_msg), dialogTitle())
        confirmDialog()

        // the host asks the guest to open the mic; accepting opens it
        host.send(0, 3, to = guestId)
        assertEquals(app.getString(R.string.live_dialog_open_mic), dialogMessage())
        confirmDialog()
        assertTrue(live.requireView().findViewById<CompoundButton>(R.id.mic_check).isChecked)
        idleUntil { host.audioOn[guestId] == true }
    }

    @Test
    fun aFullRoomShowsTheCapacityDialog() {
        val (room, _, _) = hostRoomWithContent("满员间")
        hosts += Host(room).goLive(memberCount = 10)
        val activity = join(room.liveId)
        idleUntil { activity.supportFragmentManager.fragments.any { it is LiveFragment } }
        assertEquals(activity.getString(R.string.live_dialog_max_member_title), dialogTitle())
        assertEquals(activity.getString(R.string.live_playback_max_user_prompt), activity.findViewById<TextView>(R.id.offline_prompt_text).text.toString())
    }

    @Test
    fun aKickedOutGuestCannotComeBackWithinTenMinutes() {
        val (room, _, _) = hostRoomWithContent("直播间")
        val host = Host(room).goLive().also { hosts += it }
        joinLive(host, room.liveId)
        val guestId = V2TIMManager.getInstance().loginUser
        host.send(0, 1, to = guestId)
        assertEquals(app.getString(R.string.live_dialog_kick_out_message), dialogTitle())
        idleUntil { host.inAudioRoom.isEmpty() }
        confirmDialog()
        assertTrue(controllers.last().get().isFinishing)

        // joining again: the room refuses at once
        val again = join(room.liveId)
        idleUntil { again.supportFragmentManager.fragments.any { it is LiveFragment && it.isSupportVisible } }
        assertEquals(app.getString(R.string.live_dialog_kick_out_message), dialogTitle())
        confirmDialog()
        assertTrue(again.isFinishing)
    }
}
