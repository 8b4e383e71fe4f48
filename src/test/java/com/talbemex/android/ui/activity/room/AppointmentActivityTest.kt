package com.talbemex.android.ui.activity.room

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.TestServer
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.appoint
import com.talbemex.android.ui.activity.room.RoomsKit.cancelDialog
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.logIn
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import kotlinx.android.synthetic.main.activity_appointment.*
import kotlinx.android.synthetic.main.item_appointment.view.*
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
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AppointmentActivityTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        logIn()
    }

    private fun start(room: RoomBean) = Robolectric.buildActivity(
        AppointmentActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), AppointmentActivity::class.java).putExtra("key_room_id", room.id)
    ).setup().get()

    private fun openAppointments(room: RoomBean) =
        call<RoomBean> { RoomRepository.INSTANCE.editRoom(appointmentEnabled = true, roomId = room.id, listener = it) }

    private fun appointments(room: RoomBean) = call<List<AppointmentBean>> { RoomRepository.INSTANCE.getAppointments(room.id, it) }

    /** The list's row at a position, laid out. */
    private fun AppointmentActivity.row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return recycler_view.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun AppointmentActivity.count() = recycler_view.adapter!!.itemCount

    private fun AppointmentActivity.emptyText() = (empty_view.getChildAt(2) as TextView).text.toString()

    @Test
    fun guestsAppointmentsAreListedByDayMarkedReadAndDeleted() {
        val room = openAppointments(createRoom())
        appoint(room, "张三", "13800000001")
        appoint(room, "李四", "13800000002")
        appoint(room, "王五", "13800000003")

        val activity = start(room)
        idleUntil { activity.count() == 4 }
        assertEquals("3个新预约", activity.top_bar_layout.tv_subtitle.text)
        val today = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())
        assertEquals(today, activity.row(0).findViewById<TextView>(com.talbemex.android.R.id.date_text).text)
        assertEquals("3人预约", activity.row(0).findViewById<TextView>(com.talbemex.android.R.id.count_text).text)
        assertEquals(setOf("预约人：张三", "预约人：李四", "预约人：王五"), (1..3).map { activity.row(it).user_text.text.toString() }.toSet())
        // Opening the list marks them read.
        idleUntil { room(room.id).unreadAppointmentCount == 0 }

        tap(activity.top_bar_layout.tv_right)
        assertEquals("请勾选内容后再进行操作", dialogTitle())
        confirmDialog()

        val first = activity.row(1).mobile_text.text.toString()
        tap(activity.row(1).ck)
        tap(activity.top_bar_layout.tv_right)
        assertEquals("是否删除所选内容?", dialogTitle())
        confirmDialog()
        idleUntil { activity.count() == 3 }
        assertEquals(2, appointments(room).size)
        assertFalse(appointments(room).any { it.mobile == first })

        // Ticking the day ticks its appointments.
        tap(activity.row(0).findViewById(com.talbemex.android.R.id.ck))
        tap(activity.top_bar_layout.tv_right)
        confirmDialog()
        idleUntil { activity.count() == 0 }
        assertTrue(appointments(room).isEmpty())
        assertEquals("还没有人预约", activity.emptyText())

        // The switch is saved, and back hands over the changed room.
        tap(activity.appointment_switch)
        idleUntil { !room(room.id).appointmentEnabled }
        tap(activity.top_bar_layout.iv_return)
        assertTrue(activity.isFinishing)
        assertFalse((shadowOf(activity).resultIntent.getSerializableExtra("key_room_info") as RoomBean).appointmentEnabled)
    }

    @Test
    fun openingAppointmentsWithNotificationsOffOffersTheirSettings() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val room = createRoom()
        val activity = start(room)
        idleUntil { activity.emptyText() == "开启预约后，观众可以预约您的下次直播" }

        tap(activity.appointment_switch)
        idleUntil { room(room.id).appointmentEnabled }
        assertEquals("通知未开启", dialogTitle())
        cancelDialog()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(context.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
