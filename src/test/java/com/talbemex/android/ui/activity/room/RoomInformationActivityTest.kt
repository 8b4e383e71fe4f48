package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ext.getDefaultScene
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.room
import com.talbemex.android.ui.activity.room.RoomsKit.startedActivity
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import kotlinx.android.synthetic.main.activity_room_information.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A host prepares a room before going live, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RoomInformationActivityTest {

    private val controllers = ArrayList<ActivityController<RoomInformationActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        RoomsKit.logIn()
    }

    @After
    fun tearDown() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /** A room whose default content is a panorama. */
    private fun roomWithPano(): RoomBean {
        val created = createRoom("样板间")
        val pano = call<ProductBean> { ProductRepository.INSTANCE.createProduct("", 0, "7bX2kQ9mVa1", created.id, it) }
        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = pano.id, roomId = created.id, listener = it) }
        return room(created.id)
    }

    /** Opened as the room list opens it; waits until the room is shown. */
    private fun open(room: RoomBean): RoomInformationActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RoomInformationActivity::class.java)
            .putExtra("key_room_id", room.id).putExtra("key_room_info", room)
        val activity = Robolectric.buildActivity(RoomInformationActivity::class.java, intent).also { controllers.add(it) }.setup().get()
        idleUntil { activity.name_edit.text == room.name }
        return activity
    }

    private fun EditView.field() = findViewById<EditText>(R.id.edit_text)

    /** Types into a field, as the keyboard would, leaving the focus in it. */
    private fun type(edit: EditView, text: String) {
        edit.field().requestFocus()
        edit.field().setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun panoWeb(activity: RoomInformationActivity) =
        shadowOf((activity.pano_view.getChildAt(0) as ViewGroup).findViewById<PanoView>(R.id.pano_view).view as android.webkit.WebView)

    @Test
    fun editsAreSavedOnLeavingAFieldAndStartOpensTheLiveRoom() {
        val room = roomWithPano()
        val activity = open(room)
        assertEquals("主播", activity.nickname_edit.text)
        // the default content is shown: the panorama's default scene in the viewer
        assertEquals(View.VISIBLE, activity.pano_view.visibility)
        assertEquals("默认作品：" + room.defaultProduct!!.name, activity.tv_product.text.toString())
        assertEquals("loadXml(${JSONObject.quote(room.defaultProduct!!.pano.getDefaultScene()!!.xml)})", panoWeb(activity).lastEvaluatedJavascript)

        type(activity.name_edit, "  周末看房  ")
        activity.nickname_edit.field().requestFocus()
        idleUntil { room(room.id).name == "周末看房" }
        type(activity.nickname_edit, "小李")
        activity.name_edit.field().requestFocus()
        idleUntil { room(room.id).presenter == "小李" }

        // a change still in its field is saved by start
        type(activity.name_edit, "周日看房")
        tap(activity.ll_playback)
        assertTrue(activity.cb_playback.isChecked)
        tap(activity.start_live_btn)
        idleUntil { activity.isFinishing }
        assertEquals("周日看房", room(room.id).name)
        val live = startedActivity(activity, RoomActivity::class.java)
        assertEquals("周日看房", (live.getSerializableExtra("key_room_info") as RoomBean).name)
        assertEquals(room.defaultProduct!!.id, (live.getSerializableExtra("key_room_info") as RoomBean).defaultProduct!!.id)
        assertTrue(live.getBooleanExtra("key_is_enable_playback", false))
    }

    @Test
    fun aBlankNameOrNicknameIsRefusedAndNotSaved() {
        val room = roomWithPano()
        val activity = open(room)

        type(activity.name_edit, "   ")
        activity.nickname_edit.field().requestFocus()
        tap(activity.start_live_btn)
        assertEquals(View.VISIBLE, activity.edit_empty_layout.visibility)
        assertEquals(activity.getString(R.string.room_information_empty_room_name), activity.empty_prompt_text.text.toString())

        type(activity.nickname_edit, "")
        tap(activity.start_live_btn)
        assertEquals(activity.getString(R.string.room_information_empty_edit), activity.empty_prompt_text.text.toString())

        type(activity.name_edit, "周末看房")
        assertEquals(View.GONE, activity.edit_empty_layout.visibility)
        tap(activity.start_live_btn)
        assertEquals(activity.getString(R.string.room_information_empty_nickname), activity.empty_prompt_text.text.toString())

        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("样板间" to "主播", room(room.id).let { it.name to it.presenter })
    }

    @Test
    fun withoutDefaultContentStartPromptsAndBackDeletesTheRoom() {
        val room = createRoom("空房间")
        val activity = open(room)
        assertEquals(View.VISIBLE, activity.product_empty_text.visibility)
        assertEquals(View.VISIBLE, activity.product_empty_img.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, activity.product_empty_img.visibility)

        tap(activity.start_live_btn)
        assertEquals(View.VISIBLE, activity.product_empty_img.visibility)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.onBackPressed()
        idleUntil { activity.isFinishing }
        val rooms = call<List<RoomBean>> { RoomRepository.INSTANCE.getRooms(it) }
        assertTrue(rooms.none { it.id == room.id })
    }

    @Test
    fun backWithDefaultContentKeepsTheRoom() {
        val room = roomWithPano()
        val activity = open(room)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals("样板间", room(room.id).name)
    }

    @Test
    fun recordingExplainsItselfOnceAndAtTenPlaybacksIsUntickedWithTheDialog() {
        val room = roomWithPano()
        var activity = open(room)
        tap(activity.ll_playback)
        assertTrue(activity.cb_playback.isChecked)
        assertEquals(false, Hawk.get<Boolean>("KEY_FIRST_PLAYBACK"))
        RoomsKit.confirmDialog()
        tap(activity.ll_playback)
        assertFalse(activity.cb_playback.isChecked)
        activity.finish()

        repeat(10) { RoomsKit.record(room) }
        activity = open(room(room.id))
        assertEquals("10个新回播", activity.new_playback_text.text.toString())
        tap(activity.ll_playback)
        assertFalse(activity.cb_playback.isChecked)
        assertEquals("回播数量已达房间上线!", dialogTitle())
        RoomsKit.confirmDialog()
        val manager = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PlayBackManagerActiviiy::class.java.name, manager.intent.component!!.className)
        assertEquals(room.id, manager.intent.getIntExtra("key_room_id", -1))
    }

    @Test
    fun contentManagementAndSettingsGetTheRoomAndTheChosenDefaultIsShown() {
        val room = createRoom("空房间")
        val album = call<ProductBean> { ProductRepository.INSTANCE.createProduct("客厅相册", 1, "", room.id, it) }
        val activity = open(room)

        tap(activity.product_set_layout)
        val content = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ProductContentActivity::class.java.name, content.intent.component!!.className)
        assertEquals(room.id, (content.intent.getSerializableExtra("key_room_info") as RoomBean).id)

        tap(activity.more_set_layout)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RoomMoreSetActivity::class.java.name, settings.intent.component!!.className)
        assertEquals(room.id, settings.intent.getIntExtra("key_room_id", -1))

        // the content screen sets the album as default and returns
        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = album.id, roomId = room.id, listener = it) }
        val result = Intent().putExtra("key_room_default_product", album).putExtra("key_room_info", room(room.id))
        shadowOf(activity).receiveResult(content.intent, Activity.RESULT_OK, result)
        assertEquals("默认作品：客厅相册", activity.tv_product.text.toString())
        assertEquals(View.GONE, activity.product_empty_text.visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
