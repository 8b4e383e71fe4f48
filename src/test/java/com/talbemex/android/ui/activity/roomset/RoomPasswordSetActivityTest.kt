package com.talbemex.android.ui.activity.roomset

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.cancelDialog
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.logIn
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import kotlinx.android.synthetic.main.activity_room_password_set.*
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

@RunWith(RobolectricTestRunner::class)
class RoomPasswordSetActivityTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        logIn()
    }

    private fun start(room: RoomBean) = Robolectric.buildActivity(
        RoomPasswordSetActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), RoomPasswordSetActivity::class.java).putExtra("key_room_info", room)
    ).setup().get()

    private fun RoomPasswordSetActivity.field() = password_edit.findViewById<EditText>(R.id.edit_text)

    /** Types key by key, as the keyboard does. */
    private fun RoomPasswordSetActivity.type(text: String) = text.forEach { field().text.append(it.toString()) }

    private fun returned(activity: Activity) = shadowOf(activity).resultIntent.getSerializableExtra("room") as RoomBean

    @Test
    fun aPasswordIsSavedAndHandedBack() {
        val room = createRoom()
        val activity = start(room)
        activity.type("abc123")
        tap(activity.btn_save_password)
        idleUntil { room(room.id).password == "abc123" }

        tap(activity.top_bar_layout.iv_return)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("abc123", returned(activity).password)
    }

    @Test
    fun blankAndOverlongPasswordsAreRefusedAndUnsavedTextAsksOnLeaving() {
        val room = createRoom()
        val activity = start(room)
        tap(activity.btn_save_password)
        assertEquals("您还未输入密码，请输入密码后再试", dialogTitle())
        confirmDialog()

        // Spaces are dropped while typing; 11 characters are too many.
        activity.type("abc def ghij")
        assertEquals("abcdefghij", activity.field().text.toString())
        activity.type("k")
        tap(activity.btn_save_password)
        assertEquals("密码字数超出限制，请控制在10个字以内", activity.tv_error.text)
        activity.type("l")
        assertEquals("", activity.tv_error.text)

        // Leaving with unsaved text: "leave anyway" keeps the old password.
        tap(activity.top_bar_layout.iv_return)
        assertEquals("你有密码为保存，需要保存吗?", dialogTitle())
        cancelDialog()
        assertTrue(activity.isFinishing)
        assertEquals("", returned(activity).password)
        assertEquals("", room(room.id).password)

        // "Save and leave" saves first.
        val again = start(room)
        again.type("new1")
        tap(again.top_bar_layout.iv_return)
        confirmDialog()
        idleUntil { again.isFinishing }
        assertEquals("new1", returned(again).password)
        assertEquals("new1", room(room.id).password)
    }

    @Test
    fun clearSendsAnEmptyPassword() {
        val room = call<RoomBean> { RoomRepository.INSTANCE.editRoom(password = "pw1", roomId = createRoom().id, listener = it) }
        val activity = start(room)
        assertEquals("pw1", activity.field().text.toString())

        tap(activity.top_bar_layout.tv_right)
        idleUntil { activity.field().text.isEmpty() }
        assertEquals("", room(room.id).password)
        assertFalse(activity.isFinishing)
    }
}
