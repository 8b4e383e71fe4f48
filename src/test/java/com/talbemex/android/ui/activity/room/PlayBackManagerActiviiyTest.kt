package com.talbemex.android.ui.activity.room

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.logIn
import com.talbemex.android.ui.activity.room.RoomsKit.record
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.startedActivity
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import kotlinx.android.synthetic.main.activity_playback_manager.*
import kotlinx.android.synthetic.main.item_playback_manager.view.*
import kotlinx.android.synthetic.main.layout_topbar_view.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayBackManagerActiviiyTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        logIn()
    }

    private fun start(room: RoomBean) = Robolectric.buildActivity(
        PlayBackManagerActiviiy::class.java,
        Intent(ApplicationProvider.getApplicationContext(), PlayBackManagerActiviiy::class.java)
            .putExtra("key_room_id", room.id).putExtra("key_room_info", room(room.id))
    ).setup().get()

    private fun PlayBackManagerActiviiy.row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return recycler_view.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun PlayBackManagerActiviiy.subtitle() = top_bar_layout.tv_subtitle.text.toString()

    private fun playbacks(room: RoomBean) = call<List<PlaybackBean>> { PlaybackRepository.INSTANCE.getPlayBackList(room.id, it) }.map { it.id }.toSet()

    @Test
    fun playbacksAreListedOneBecomesDefaultOthersAreDeletedAndAllAreRead() {
        val room = createRoom()
        val (p1, p2, p3) = List(3) { record(room) }
        val activity = start(room)
        idleUntil { activity.mItems.size == 3 }
        assertEquals("3/10 条回播", activity.subtitle())
        assertEquals(listOf(p3, p2, p1), activity.mItems.map { it.id })

        tap(activity.btn_set_def)
        assertEquals("请选择一个内容设置为默认回播", dialogTitle())
        confirmDialog()
        tap(activity.row(0).cb_check)
        tap(activity.row(1).cb_check)
        tap(activity.btn_set_def)
        assertEquals("只能设置一个内容为默认回播", dialogTitle())
        confirmDialog()

        tap(activity.row(0).cb_check)
        tap(activity.btn_set_def)
        assertEquals("是否把该内容设置成默认回播?", dialogTitle())
        confirmDialog()
        idleUntil { activity.mItems[0].id == p2 }
        assertEquals(p2, room(room.id).defaultPlaybackId)
        assertEquals(View.VISIBLE, activity.row(0).tv_default.visibility)

        // The default can't be deleted; the other ticked one goes once that is confirmed.
        tap(activity.row(0).cb_check)
        tap(activity.row(1).cb_check)
        tap(activity.top_bar_layout.tv_right)
        assertEquals("默认内容无法删除，是否删除其他所选内容?", dialogTitle())
        confirmDialog()
        idleUntil { activity.mItems.size == 2 }
        assertEquals(setOf(p2, p1), playbacks(room))
        assertEquals("2/10 条回播", activity.subtitle())

        tap(activity.row(1))
        val view = startedActivity(activity, LivePlaybackActivity::class.java)
        assertEquals(room.liveId, view.getIntExtra("key_live_id", 0))
        assertEquals(LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type, view.getIntExtra("key_live_playback_from_page_type", -1))
        assertEquals(p1, (view.getSerializableExtra("key_playback_data") as PlaybackBean).id)

        tap(activity.top_bar_layout.iv_return)
        assertTrue(activity.isFinishing)
        assertEquals(0L, (shadowOf(activity).resultIntent.getSerializableExtra("key_room_info") as RoomBean).unreadPlaybackCount)
        idleUntil { room(room.id).unreadPlaybackCount == 0L }
    }

    @Test
    fun tenPlaybacksAreTheLimitAndTheDefaultCanBeCancelled() {
        val room = createRoom()
        repeat(10) { record(room) }
        val activity = start(room)
        idleUntil { activity.mItems.size == 10 }
        assertEquals("10/10 回播数量已达上线", activity.subtitle())
        assertEquals(activity.getColor(R.color.common_red), activity.top_bar_layout.tv_subtitle.currentTextColor)

        // Deleting what isn't the default asks first.
        val gone = activity.mItems[0].id
        tap(activity.row(0).cb_check)
        tap(activity.top_bar_layout.tv_right)
        assertEquals("是否删除所选内容?", dialogTitle())
        confirmDialog()
        idleUntil { activity.mItems.size == 9 }
        assertEquals("9/10 条回播", activity.subtitle())
        assertTrue(gone !in playbacks(room))

        // Ticking only the default turns the button into "cancel default".
        tap(activity.row(0).cb_check)
        tap(activity.btn_set_def)
        confirmDialog()
        idleUntil { room(room.id).defaultPlaybackId != 0L }
        tap(activity.row(0).cb_check)
        assertEquals("取消默认", activity.btn_set_def.text)
        tap(activity.btn_set_def)
        assertEquals("是否取消默认内容？", dialogTitle())
        confirmDialog()
        idleUntil { activity.btn_set_def.text == "设为默认" }
        assertEquals(0L, room(room.id).defaultPlaybackId)
    }
}
