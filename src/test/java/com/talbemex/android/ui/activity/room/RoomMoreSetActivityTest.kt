package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.TestServer
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.room.RoomsKit.appoint
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.cancelDialog
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.logIn
import com.talbemex.android.ui.activity.room.RoomsKit.record
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.startedActivity
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import com.talbemex.android.ui.activity.roomset.LivePreviewSetActivity
import com.talbemex.android.ui.activity.roomset.OperationModeActivity
import com.talbemex.android.ui.activity.roomset.RoomPasswordSetActivity
import kotlinx.android.synthetic.main.activity_room_more_set.*
import kotlinx.android.synthetic.main.layout_topbar_view.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RoomMoreSetActivityTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        logIn()
    }

    private fun start(room: RoomBean) = Robolectric.buildActivity(
        RoomMoreSetActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), RoomMoreSetActivity::class.java)
            .putExtra("key_room_id", room.id).putExtra("key_room_info", room)
    ).setup().get()

    private fun edit(room: RoomBean, nextLiveAt: Long? = null, appointmentEnabled: Boolean? = null) = call<RoomBean> {
        RoomRepository.INSTANCE.editRoom(nextLiveAt = nextLiveAt, appointmentEnabled = appointmentEnabled, roomId = room.id, listener = it)
    }

    private fun shanghai(pattern: String, seconds: Long) =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date(seconds * 1000))

    @Test
    fun theSwitchesAreSavedTheRowsOpenTheirScreensAndBackReturnsTheRoom() {
        val room = createRoom()
        val activity = start(room)
        assertFalse(activity.recommend_switch.isChecked)
        assertTrue(activity.close_switch.isChecked)

        tap(activity.ll_recommend)
        idleUntil { activity.recommend_switch.isChecked }
        assertTrue(room(room.id).allowRecommend)
        // Turning it off asks first.
        tap(activity.ll_recommend)
        assertEquals("确认不允许官方推荐房间吗?", dialogTitle())
        cancelDialog()
        assertTrue(room(room.id).allowRecommend)
        tap(activity.ll_recommend)
        confirmDialog()
        idleUntil { !activity.recommend_switch.isChecked }
        assertFalse(room(room.id).allowRecommend)

        tap(activity.close_switch)
        idleUntil { !room(room.id).showProductsList }

        tap(activity.ll_appointment)
        assertEquals(room.id, startedActivity(activity, AppointmentActivity::class.java).getIntExtra("key_room_id", 0))
        tap(activity.ll_playback)
        assertEquals(room.id, startedActivity(activity, PlayBackManagerActiviiy::class.java).getIntExtra("key_room_id", 0))
        tap(activity.ll_operation_mode)
        assertEquals(room.id, startedActivity(activity, OperationModeActivity::class.java).getIntExtra("key_room_id", 0))
        tap(activity.ll_livepreview)
        assertEquals(room.id, (startedActivity(activity, LivePreviewSetActivity::class.java).getSerializableExtra("key_room_info") as RoomBean).id)
        tap(activity.ll_livePassword)
        val password = startedActivity(activity, RoomPasswordSetActivity::class.java)

        // The password screen hands back its room under "room".
        val withPassword = call<RoomBean> { RoomRepository.INSTANCE.editRoom(password = "pw1", roomId = room.id, listener = it) }
        shadowOf(activity).receiveResult(password, Activity.RESULT_OK, Intent().putExtra("room", withPassword))
        assertEquals("已设置访问密码", activity.tv_password.text)

        tap(activity.top_bar_layout.iv_return)
        assertTrue(activity.isFinishing)
        val back = shadowOf(activity).resultIntent.getSerializableExtra("key_room_info") as RoomBean
        assertEquals(Triple(false, false, "pw1"), Triple(back.allowRecommend, back.showProductsList, back.password))
    }

    @Test
    fun theRowsSummariseTheRoom() {
        val empty = start(edit(createRoom(), nextLiveAt = Date().time / 1000 - 60))
        assertEquals(
            listOf("未开启预约", "没有回播内容", "混合模式", "没有设置预告", "没有设置密码"),
            listOf(empty.tv_new_appointment, empty.tv_playback, empty.tv_operation_mode, empty.tv_livepreview, empty.tv_password).map { it.text.toString() }
        )
        // A past preview counts as none and is handed back cleared.
        tap(empty.top_bar_layout.iv_return)
        assertEquals(0L, (shadowOf(empty).resultIntent.getSerializableExtra("key_room_info") as RoomBean).nextLiveAt)

        val next = Date().time / 1000 + 86_400
        val room = edit(createRoom(), nextLiveAt = next, appointmentEnabled = true)
        appoint(room, "张三", "13800000001")
        appoint(room, "李四", "13800000002")
        record(room)
        val def = record(room)
        call<RoomBean> { PlaybackRepository.INSTANCE.setDefaultPlayBack(room.id, def.toInt(), it) }
        Hawk.put("KEY_PANO_OPERATION_MODE" + room.id, "DRAG_MODE")
        val activity = start(room(room.id))
        assertEquals("2个新预约", activity.tv_new_appointment.text)
        assertEquals("默认回播：" + shanghai("yyyy.MM.dd", room(room.id).defaultPlayback.updatedAt), activity.tv_playback.text)
        assertEquals("拖拽模式", activity.tv_operation_mode.text)
        assertEquals(shanghai("yyyy年MM月dd日～HH:mm", next), activity.tv_livepreview.text)

        // Coming back from the operation mode screen reads the mode again.
        tap(activity.ll_operation_mode)
        val mode = startedActivity(activity, OperationModeActivity::class.java)
        Hawk.put("KEY_PANO_OPERATION_MODE" + room.id, "SHAKE_MODE")
        shadowOf(activity).receiveResult(mode, Activity.RESULT_OK, null)
        assertEquals("摇杆模式", activity.tv_operation_mode.text)
    }
}
