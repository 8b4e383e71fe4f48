package com.talbemex.android.ui.activity.room

import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.bean.JoinRoomRecordBean
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ui.activity.room.GuestKit.dialog
import com.talbemex.android.ui.activity.room.GuestKit.dialogTitle
import com.talbemex.android.ui.activity.room.GuestKit.hostRoom
import com.talbemex.android.ui.activity.room.GuestKit.idleUntil
import com.talbemex.android.ui.activity.room.GuestKit.startedActivity
import com.talbemex.android.ui.activity.room.GuestKit.tap
import kotlinx.android.synthetic.main.activity_join_room.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JoinRoomActivityTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        // the one-time clipboard hint has been seen
        Hawk.put("key_clipboard", true)
    }

    private fun start() = Robolectric.buildActivity(JoinRoomActivity::class.java).setup().get()

    private fun spaced(liveId: Int) = liveId.toString().chunked(3).joinToString(" ")

    @Test
    fun aNineDigitNumberAndANicknameJoinTheRoomAndKeepItInTheHistory() {
        val room = hostRoom("客厅")
        val activity = start()
        activity.edit_room_number.setText(room.liveId.toString())
        assertEquals(spaced(room.liveId), activity.edit_room_number.text.toString())
        activity.edit_nickname.text = " 小王 "
        tap(activity.btn_enter_room)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = startedActivity(activity, LivePlaybackActivity::class.java)
        assertEquals(room.liveId, intent.getIntExtra("key_live_id", -1))
        assertEquals("小王", intent.getStringExtra("key_user_nickname"))
        assertEquals(LivePlaybackFromPageType.TYPE_JOIN_ROOM.type, intent.getIntExtra("key_live_playback_from_page_type", -1))
        val history = Hawk.get<ArrayList<JoinRoomRecordBean>>("key_join_room_recode")
        assertEquals(listOf(room.liveId to "客厅"), history.map { it.liveId to it.roomName })

        // the next visit lists the room; tapping its row joins at once, without a nickname
        val again = start()
        again.recycler_view.measure(0, 0)
        again.recycler_view.layout(0, 0, 1080, 1920)
        val row = again.recycler_view.getChildAt(0)
        assertEquals(spaced(room.liveId), row.findViewById<TextView>(R.id.text_live_id).text.toString())
        tap(row)
        idleUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(room.liveId, startedActivity(again, LivePlaybackActivity::class.java).getIntExtra("key_live_id", -1))
    }

    @Test
    fun aShortNumberABlankNicknameAndAnUnknownRoomAreRefused() {
        val activity = start()
        activity.edit_room_number.setText("12345678")
        activity.edit_nickname.text = "小王"
        tap(activity.btn_enter_room)
        assertEquals(activity.getString(R.string.join_room_please_enter_room_number), dialogTitle())
        dialog()!!.dismiss()

        activity.edit_room_number.setText("123456789")
        activity.edit_nickname.text = "  "
        tap(activity.btn_enter_room)
        assertEquals(activity.getString(R.string.please_enter_nickname), dialogTitle())
        dialog()!!.dismiss()

        // no room has this number on the stand-in: the server's message shows and nothing opens
        activity.edit_nickname.text = "小王"
        tap(activity.btn_enter_room)
        idleUntil { dialog() != null }
        assertEquals("房间不存在", dialogTitle())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(Hawk.get<ArrayList<JoinRoomRecordBean>>("key_join_room_recode", arrayListOf()).isEmpty())
    }
}
