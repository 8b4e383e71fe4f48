package com.talbemex.android.ui.activity.room

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.ui.activity.room.GuestKit.asHost
import com.talbemex.android.ui.activity.room.GuestKit.dialog
import com.talbemex.android.ui.activity.room.GuestKit.dialogTitle
import com.talbemex.android.ui.activity.room.GuestKit.hostRoom
import com.talbemex.android.ui.activity.room.GuestKit.idleUntil
import com.talbemex.android.ui.activity.room.GuestKit.tap
import com.talbemex.android.ui.fragment.room.AppointmentDialogFragment
import com.talbemex.android.ui.fragment.room.LiveFragment
import com.talbemex.android.ui.fragment.room.LivePasswordDialogFragment
import com.talbemex.android.ui.fragment.room.PlaybackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LivePlaybackActivityTest {

    private val controllers = mutableListOf<ActivityController<LivePlaybackActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @After
    fun tearDown() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    private fun join(liveId: Int) = Robolectric.buildActivity(
        LivePlaybackActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), LivePlaybackActivity::class.java)
            .putExtra("key_live_id", liveId)
            .putExtra("key_user_nickname", "小王")
            .putExtra("key_live_playback_from_page_type", LivePlaybackFromPageType.TYPE_JOIN_ROOM.type)
    ).setup().also { controllers += it }.get()

    private fun LivePlaybackActivity.passwordDialog() =
        supportFragmentManager.fragments.filterIsInstance<LivePasswordDialogFragment>().firstOrNull()

    @Test
    fun aRoomWithAPasswordAsksForItAndOpensWithTheRightOne() {
        val room = hostRoom("密室") { id, l -> RoomRepository.INSTANCE.editRoom(password = "abc123", roomId = id, listener = l) }
        val activity = join(room.liveId)
        idleUntil { activity.passwordDialog() != null }
        val view = activity.passwordDialog()!!.requireView()
        val password = view.findViewById<EditView>(R.id.password_edit)
        val error = view.findViewById<TextView>(R.id.error_text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.password_dialog_bg).visibility)

        tap(view.findViewById(R.id.confirm_text))
        assertEquals(activity.getString(R.string.please_enter_password), error.text.toString())

        password.text = "abc"
        tap(view.findViewById(R.id.confirm_text))
        idleUntil { error.text.isNotEmpty() }
        assertEquals("房间密码错误", error.text.toString())

        password.text = "abc123"
        tap(view.findViewById(R.id.confirm_text))
        idleUntil { activity.passwordDialog() == null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.password_dialog_bg).visibility)
        val fragments = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is LiveFragment } && fragments.any { it is PlaybackFragment })
    }

    @Test
    fun thePasswordDialogComesBackWhenTheScreenIsRecreated() {
        val room = hostRoom("密室") { id, l -> RoomRepository.INSTANCE.editRoom(password = "abc123", roomId = id, listener = l) }
        val activity = join(room.liveId)
        idleUntil { activity.passwordDialog() != null }
        val title = activity.passwordDialog()!!.requireView().findViewById<TextView>(R.id.title_text).text.toString()
        val again = controllers.last().recreate().get()
        idleUntil { again.passwordDialog()?.view != null }
        assertEquals(title, again.passwordDialog()!!.requireView().findViewById<TextView>(R.id.title_text).text.toString())
    }

    @Test
    fun anAppointmentIsBookedWithANameAndAMobileWhileTheHostIsOffline() {
        val room = hostRoom("预约间") { id, l -> RoomRepository.INSTANCE.editRoom(appointmentEnabled = true, roomId = id, listener = l) }
        val activity = join(room.liveId)
        idleUntil { activity.supportFragmentManager.fragments.any { it is LiveFragment } }
        // the host is offline: a dialog says so and the appointment button shows
        assertEquals(activity.getString(R.string.live_dialog_host_offline_title), dialogTitle())
        dialog()!!.dismiss()
        val button = activity.findViewById<View>(R.id.appointment_btn)
        assertEquals(View.VISIBLE, button.visibility)
        tap(button)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AppointmentDialogFragment>().single().requireView()
        val name = sheet.findViewById<EditView>(R.id.nickname_edit)
        val mobile = sheet.findViewById<EditView>(R.id.mobile_edit)
        val error = sheet.findViewById<TextView>(R.id.error_text)
        fun book(n: String, m: String): String {
            name.text = n
            mobile.text = m
            tap(sheet.findViewById(R.id.confirm_text))
            return error.text.toString()
        }
        assertEquals(activity.getString(R.string.appointment_dialog_please_enter_name), book(" ", "13800138000"))
        assertEquals(activity.getString(R.string.appointment_dialog_name_max_length), book("一二三四五六七八九十一", "13800138000"))
        assertEquals(activity.getString(R.string.appointment_dialog_name_error), book("王*先生", "13800138000"))
        assertEquals(activity.getString(R.string.appointment_dialog_mobile_error), book("王先生", "1380013800"))
        assertEquals(activity.getString(R.string.appointment_dialog_mobile_error), book("王先生", ""))

        book("王先生", "13800138000")
        idleUntil { activity.supportFragmentManager.fragments.none { it is AppointmentDialogFragment } }
        assertEquals(activity.getString(R.string.appointment_dialog_success), dialogTitle())
        val booked = asHost<List<AppointmentBean>> { RoomRepository.INSTANCE.getAppointments(room.id, it) }
        assertEquals(listOf("王先生" to "13800138000"), booked.map { it.name to it.mobile })
    }

    @Test
    fun cancellingThePasswordLeavesTheRoom() {
        val room = hostRoom("密室") { id, l -> RoomRepository.INSTANCE.editRoom(password = "abc123", roomId = id, listener = l) }
        val activity = join(room.liveId)
        idleUntil { activity.passwordDialog() != null }
        tap(activity.passwordDialog()!!.requireView().findViewById(R.id.cancel_tv))
        assertTrue(activity.isFinishing)
    }
}
