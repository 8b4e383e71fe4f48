package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.ui.activity.album.AlbumFixture
import com.talbemex.android.ui.activity.room.GuestKit.Host
import com.talbemex.android.ui.activity.room.GuestKit.call
import com.talbemex.android.ui.activity.room.GuestKit.hostRoomWithContent
import com.talbemex.android.ui.activity.room.GuestKit.idleUntil
import com.talbemex.android.ui.activity.room.GuestKit.panoJs
import com.talbemex.android.ui.activity.room.GuestKit.panoScript
import com.talbemex.android.widget.PanoPreviewView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud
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

/**
 * 旧版观众直播页(独立页面)，带着直播信息打开。
 */
@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<LiveActivity>>()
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

    private fun open(live: LiveBean): LiveActivity {
        val intent = Intent(app, LiveActivity::class.java).putExtra("key_live_info", live).putExtra("key_user_nickname", "小王")
        return Robolectric.buildActivity(LiveActivity::class.java, intent).also { controllers += it }.setup().get()
    }

    @Test
    fun aGuestJoinsTheLiveRoomAndFollowsTheHost() {
        val (room, pano, album) = hostRoomWithContent("直播间")
        val host = Host(room).goLive().also { hosts += it }
        val activity = open(call { LiveRepository.INSTANCE.getLiveInfo(room.liveId, "", it) })
        val preview = activity.findViewById<PanoPreviewView>(R.id.pano_view)
        idleUntil { host.inAudioRoom.isNotEmpty() }
        panoJs(preview).krpReadyCallback()

        val guestId = V2TIMManager.getInstance().loginUser
        assertTrue(guestId.startsWith("user_app_android_"))
        assertTrue(host.im.getGroupMemberIDs("${room.liveId}").contains(guestId))
        assertEquals(setOf(guestId), host.inAudioRoom)
        assertEquals("主播", activity.findViewById<TextView>(R.id.host_nickname_text).text.toString())

        host.send(0, 0, album.id)
        assertEquals("客厅相册", activity.findViewById<TextView>(R.id.product_name_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.album_layout).visibility)
        host.send(0, 0, pano.id)
        assertEquals(View.VISIBLE, preview.visibility)
        host.send(1, 1, "lookto(10.0, -5.5, 90.0)")
        assertEquals("callKrpano(\"lookto(10.0, -5.5, 90.0)\")", panoScript(preview))

        // another member turns the view only once the host lets them control it
        val other = V2TIMManager().apply { login("intruder", "sig", null); joinGroup("${room.liveId}", null, null) }
        val turn = """{"type":1,"action":1,"to":"","payload":["lookto(1.0, 2.0, 3.0)"]}"""
        other.sendGroupTextMessage(turn, "${room.liveId}", 1, null)
        idleUntil { true }
        assertEquals("callKrpano(\"lookto(10.0, -5.5, 90.0)\")", panoScript(preview))
        host.send(0, 19, "intruder")
        other.sendGroupTextMessage(turn, "${room.liveId}", 1, null)
        idleUntil { true }
        assertEquals("callKrpano(\"lookto(1.0, 2.0, 3.0)\")", panoScript(preview))
        other.logout(null)

        // a group message that isn't text is passed over
        host.im.sendGroupCustomMessage(byteArrayOf(1), "${room.liveId}", 1, null)
        idleUntil { true }
        assertEquals(View.VISIBLE, preview.visibility)
    }

    @Test
    fun theHostsZoomGoesToTheShownPhotoWhileTheNextOneIsDraggedIn() {
        val (room, _, album) = hostRoomWithContent("直播间")
        AlbumFixture.token = GuestKit.host.token
        val first = AlbumFixture.photo(album.id, "a.jpg")
        AlbumFixture.photo(album.id, "b.jpg")
        val host = Host(room).goLive().also { hosts += it }
        val activity = open(call { LiveRepository.INSTANCE.getLiveInfo(room.liveId, "", it) })
        idleUntil { host.inAudioRoom.isNotEmpty() }
        host.send(0, 0, album.id)
        host.send(2, 0, Constants.URL_MEDIA_BASE + first.url)
        val pager = activity.findViewById<ViewPager2>(R.id.img_view_pager)
        val pages = pager.getChildAt(0) as RecyclerView
        idleUntil { pages.findViewHolderForAdapterPosition(0) != null }

        // the next photo is dragged partly in, then the host zooms the shown one to twice its size
        pager.beginFakeDrag()
        pager.fakeDragBy(-100f)
        idleUntil { pages.findViewHolderForAdapterPosition(1) != null }
        host.send(2, 2, """{"rX":0.25,"rY":0.25,"rW":0.5,"rH":0.5}""")
        val img = { i: Int -> pages.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.img) }
        assertEquals(0, pager.currentItem)
        assertEquals(2f, img(0).scaleX)
        assertEquals(1f, img(1).scaleX)
        pager.endFakeDrag()
    }

    @Test
    fun aGuestChatsIsKickedOutAndCannotComeBackWithinTenMinutes() {
        val (room, _, _) = hostRoomWithContent("直播间")
        val host = Host(room).goLive().also { hosts += it }
        val live = call<LiveBean> { LiveRepository.INSTANCE.getLiveInfo(room.liveId, "", it) }
        val activity = open(live)
        idleUntil { host.inAudioRoom.isNotEmpty() }
        val guestId = V2TIMManager.getInstance().loginUser

        GuestKit.tap(activity.findViewById(R.id.chat_text))
        val edit = activity.findViewById<EditText>(R.id.chat_edit)
        edit.setText("你好")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idleUntil { host.received.any { it.first == guestId && it.second.type == 0 && it.second.action == 15 } }
        assertEquals("", edit.text.toString())

        host.send(0, 1, to = guestId)
        assertEquals(activity.getString(R.string.live_dialog_kick_out_message), GuestKit.dialogTitle())
        GuestKit.confirmDialog()
        assertTrue(activity.isFinishing)

        val again = open(live)
        assertEquals(again.getString(R.string.live_dialog_kick_out_message), GuestKit.dialogTitle())
        assertTrue(host.inAudioRoom.isEmpty())
    }

    @Test
    fun aRoomThatIsNotLiveOpensForFreeBrowsing() {
        val (room, _, _) = hostRoomWithContent("直播间")
        val activity = open(call { LiveRepository.INSTANCE.getLiveInfo(room.liveId, "", it) })
        idleUntil { GuestKit.dialog() != null }
        assertEquals(activity.getString(R.string.live_dialog_host_offline_title), GuestKit.dialogTitle())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_offline).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.host_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mic_check).visibility)

        // a room without content: tapping the content bar opens no list
        val empty = open(call { LiveRepository.INSTANCE.getLiveInfo(GuestKit.hostRoom("空房间").liveId, "", it) })
        GuestKit.tap(empty.findViewById(R.id.product_layout))
        assertEquals(null, empty.supportFragmentManager.findFragmentByTag("tag_room_goods_dialog"))
    }
}
