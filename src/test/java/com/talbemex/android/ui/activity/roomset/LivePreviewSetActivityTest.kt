package com.talbemex.android.ui.activity.roomset

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.TestServer
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.cancelDialog
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialog
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.logIn
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.startedActivity
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import com.talbemex.android.widget.customDatePicker.CustomDatePickerDialog
import kotlinx.android.synthetic.main.activity_live_preview_set.*
import kotlinx.android.synthetic.main.custom_date_picker.*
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
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LivePreviewSetActivityTest {

    private val shanghai = TimeZone.getTimeZone("Asia/Shanghai")

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        logIn()
    }

    private fun start(room: RoomBean) = Robolectric.buildActivity(
        LivePreviewSetActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), LivePreviewSetActivity::class.java).putExtra("key_room_info", room)
    ).setup().get()

    /** Opens the picker from a row, sets it as the user would and hands its answer back. */
    private fun pick(activity: LivePreviewSetActivity, row: android.view.View, set: CustomDatePickerDialog.() -> Unit) {
        tap(row)
        val request = startedActivity(activity, CustomDatePickerDialog::class.java)
        val picker = Robolectric.buildActivity(CustomDatePickerDialog::class.java, request).setup().get()
        picker.set()
        tap(picker.btn_ok)
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun inTwoDaysAt(hour: Int, minute: Int): Calendar = Calendar.getInstance(shanghai).apply {
        add(Calendar.DAY_OF_MONTH, 2)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun thePickedDateAndTimeAreSavedAsTheNextLive() {
        val room = createRoom()
        val activity = start(room)
        assertEquals("还未设置", activity.tv_data.text)
        val at = inTwoDaysAt(10, 30)

        pick(activity, activity.ll_data) {
            assertEquals(1, intent.getIntExtra("code", 0))
            number_picker_year.value = at.get(Calendar.YEAR)
            number_picker_month.value = at.get(Calendar.MONTH) + 1
            number_picker_date.value = at.get(Calendar.DAY_OF_MONTH)
        }
        pick(activity, activity.ll_time) {
            number_picker_hour.value = 10
            number_picker_minute.value = 30
        }
        assertEquals("10:30", activity.tv_time.text)

        tap(activity.top_bar_layout.iv_return)
        idleUntil { activity.isFinishing }
        assertEquals(at.timeInMillis / 1000, room(room.id).nextLiveAt)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(at.timeInMillis / 1000, (shadowOf(activity).resultIntent.getSerializableExtra("date") as RoomBean).nextLiveAt)
    }

    @Test
    fun leavingWithoutADateOrTimeOrWithAPastTimeIsRefused() {
        val room = createRoom()
        val activity = start(room)

        // No date: leave anyway, or go and set it.
        tap(activity.top_bar_layout.iv_return)
        assertEquals("您还未设置直播日期，需要去设置吗?", dialogTitle())
        confirmDialog()
        assertEquals(1, startedActivity(activity, CustomDatePickerDialog::class.java).getIntExtra("code", 0))

        // A date but no time.
        val yesterday = inTwoDaysAt(9, 0).apply { add(Calendar.DAY_OF_MONTH, -3) }
        pick(activity, activity.ll_data) {
            number_picker_year.value = yesterday.get(Calendar.YEAR)
            number_picker_month.value = yesterday.get(Calendar.MONTH) + 1
            number_picker_date.value = yesterday.get(Calendar.DAY_OF_MONTH)
        }
        tap(activity.top_bar_layout.iv_return)
        assertEquals("您还未设置直播时间，需要去设置吗?", dialogTitle())
        confirmDialog()
        assertEquals(2, startedActivity(activity, CustomDatePickerDialog::class.java).getIntExtra("code", 0))

        // Both set, but in the past: nothing is saved and the page stays.
        pick(activity, activity.ll_time) {
            number_picker_hour.value = 9
            number_picker_minute.value = 0
        }
        tap(activity.top_bar_layout.iv_return)
        assertEquals("您设置的时间已过时，请重新设置", dialogTitle())
        confirmDialog()
        assertFalse(activity.isFinishing)
        assertEquals(0L, room(room.id).nextLiveAt)

        // "Leave anyway" from the first refusal hands back the room unchanged.
        val again = start(room)
        tap(again.top_bar_layout.iv_return)
        cancelDialog()
        assertTrue(again.isFinishing)
        assertEquals(0L, (shadowOf(again).resultIntent.getSerializableExtra("date") as RoomBean).nextLiveAt)
    }

    @Test
    fun clearSendsZeroAndShowsNothingSet() {
        val at = inTwoDaysAt(20, 15)
        val room = call<RoomBean> { RoomRepository.INSTANCE.editRoom(nextLiveAt = at.timeInMillis / 1000, roomId = createRoom().id, listener = it) }
        val activity = start(room)
        assertEquals("20:15", activity.tv_time.text)

        tap(activity.top_bar_layout.tv_right)
        idleUntil { activity.tv_time.text == "还未设置" }
        assertEquals("还未设置", activity.tv_data.text)
        assertEquals(0L, room(room.id).nextLiveAt)
        assertFalse(activity.isFinishing)
        assertEquals(null, dialog())
    }
}
