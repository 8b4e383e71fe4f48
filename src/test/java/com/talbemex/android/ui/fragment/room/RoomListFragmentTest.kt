package com.talbemex.android.ui.fragment.room

import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.room.AppointmentActivity
import com.talbemex.android.ui.activity.room.JoinRoomActivity
import com.talbemex.android.ui.activity.room.PlayBackManagerActiviiy
import com.talbemex.android.ui.activity.room.RoomInformationActivity
import com.talbemex.android.ui.activity.room.RoomMoreSetActivity
import com.talbemex.android.ui.activity.room.RoomsKit
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import com.talbemex.android.ui.activity.web.WebActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_room_list.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Rooms tab of a host logged in on the stand-in server: the list, its sort popup and badges, and the add and
 * "more" dialogs. The screen is tall enough to lay out every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class RoomListFragmentTest {

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = ArrayList<ActivityController<MainActivity>>()
    private lateinit var main: MainActivity
    private lateinit var list: RoomListFragment

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
        RoomsKit.logIn()
        // A launcher with the default badge protocol, so ShortcutBadger's counts reach it as broadcasts.
        val pm = shadowOf(app.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher("Launcher"))
        pm.addResolveInfoForIntent(Intent(BADGE_ACTION), launcher("BadgeReceiver"))
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun launcher(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "fr.neamar.kiss"; this.name = name }
    }

    /** Starts the app and opens the Rooms tab; waits for the first answer of the list. */
    private fun openRooms() {
        main = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup().get()
        UiDriver.openTab(main, 1)
        list = main.supportFragmentManager.fragments.filterIsInstance<RoomListFragment>().single()
        idleUntil { badges().isNotEmpty() }
    }

    /** The counts the launcher was sent, oldest first. */
    private fun badges() = shadowOf(app).broadcastIntents.filter { it.action == BADGE_ACTION }.map { it.getIntExtra("badge_count", -1) }

    private fun rows() = UiDriver.rows(list.recycler_view)

    private fun names() = rows().map { it.findViewById<TextView>(R.id.name_text).text.toString() }

    private fun row(name: String) = rows().single { it.findViewById<TextView>(R.id.name_text).text.toString() == name }

    private fun View.text(id: Int): String? = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The dialog on screen whose content holds the view [id]. */
    private fun dialogWith(id: Int): Dialog {
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    private fun dialogTitled(title: String): Dialog {
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(R.id.title_text)?.text?.toString() == title } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<TextView>(R.id.title_text)?.text?.toString() == title }
    }

    /** "More" on a row: the room is fetched again, then the center dialog shows. */
    private fun more(name: String): Dialog {
        tap(row(name).findViewById(R.id.more_img))
        return dialogWith(R.id.ll_copy_room)
    }

    private fun sortBy(layout: Int) {
        tap(list.choose_layout)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        tap(popup.contentView.findViewById(layout))
        assertFalse(popup.isShowing)
    }

    private fun serverRooms(): List<RoomBean> = call { RoomRepository.INSTANCE.getRooms(it) }

    private fun products(room: Int): List<ProductBean> = call<List<ProductBean>> { ProductRepository.INSTANCE.getProducts(room, it) }.sortedBy { it.name }

    /** The stand-in stamps times in whole seconds: waits for the next one. */
    private fun nextSecond() {
        val now = System.currentTimeMillis() / 1000
        while (System.currentTimeMillis() / 1000 == now) Thread.sleep(20)
    }

    @Test
    fun theListShowsMyRoomsEndsOneLeftLiveAndEachOrderSortsTheRows() {
        val a = RoomsKit.createRoom("甲")
        val b = RoomsKit.createRoom("乙")
        RoomsKit.createRoom("丙")
        nextSecond()
        // 甲: guests booked it 100 times
        call<Any> { RoomRepository.INSTANCE.editRoom(appointmentEnabled = true, roomId = a.id, listener = it) }
        repeat(100) { RoomsKit.appoint(a, "客人$it", "13800000000") }
        nextSecond()
        // 乙: edited last, recorded once, then left live (the app was killed during a live)
        call<Any> { RoomRepository.INSTANCE.editRoom(sharedTitle = "欢迎", roomId = b.id, listener = it) }
        RoomsKit.record(b)
        call<Any> { RoomRepository.INSTANCE.updateLiveStatus(b.id, 1, null, null, null, null, it) }

        openRooms()
        // 乙 is ended and the list loaded again, once
        idleUntil { badges().size == 2 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(100, 100), badges())
        assertEquals(100, Hawk.get<Int>("key_unread_msg_count"))
        assertTrue(serverRooms().all { it.status == 2 })

        assertEquals(listOf("丙", "乙", "甲"), names())
        assertEquals("99+个新预约", row("甲").text(R.id.appointment_text))
        assertEquals(null, row("甲").text(R.id.playback_text))
        assertEquals("1个新回播", row("乙").text(R.id.playback_text))
        assertEquals(null, row("乙").text(R.id.appointment_text))
        assertEquals(null, row("丙").text(R.id.playback_text))

        sortBy(R.id.last_show_layout)
        assertEquals(main.getString(R.string.room_list_last_show_room), list.choose_text.text.toString())
        assertEquals(listOf("乙", "丙", "甲"), names())
        sortBy(R.id.last_edit_layout)
        assertEquals(listOf("乙", "甲", "丙"), names())
        sortBy(R.id.new_appointment_layout)
        assertEquals(listOf("甲", "丙", "乙"), names())
        sortBy(R.id.default_sort_layout)
        assertEquals(listOf("丙", "乙", "甲"), names())
        assertEquals(View.GONE, list.guide_layout.visibility)
    }

    @Test
    fun aRowOpensItsRoomItsBadgesOpenAppointmentsAndPlaybacksAndMoreOpensItsSettings() {
        val room = RoomsKit.createRoom("样板间")
        call<Any> { RoomRepository.INSTANCE.editRoom(appointmentEnabled = true, roomId = room.id, listener = it) }
        RoomsKit.record(room)
        openRooms()

        tap(row("样板间").findViewById(R.id.appointment_text))
        val appointments = shadowOf(main).nextStartedActivity
        assertEquals(AppointmentActivity::class.java.name, appointments.component!!.className)
        assertEquals(room.id, appointments.getIntExtra("key_room_id", -1))
        tap(row("样板间").findViewById(R.id.playback_text))
        val playbacks = shadowOf(main).nextStartedActivityForResult
        assertEquals(PlayBackManagerActiviiy::class.java.name, playbacks.intent.component!!.className)
        assertEquals(RoomListFragment.REQUEST_PLAYBACK_MANAGER_CODE, playbacks.requestCode)
        tap(row("样板间"))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(RoomInformationActivity::class.java.name, opened.component!!.className)
        assertEquals(room.id, (opened.getSerializableExtra("key_room_info") as RoomBean).id)
        tap(more("样板间").findViewById(R.id.ll_room_manamger))
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(RoomMoreSetActivity::class.java.name, settings.intent.component!!.className)
        assertEquals(room.id, settings.intent.getIntExtra("key_room_id", -1))
    }

    @Test
    fun withoutRoomsTheGuideShowsAndOpensTheOperationGuide() {
        openRooms()
        assertEquals(listOf(0), badges())
        assertEquals(View.VISIBLE, list.guide_layout.visibility)
        tap(list.guide_text)
        val guide = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, guide.component!!.className)
        assertEquals(Constants.URL_GUIDE_ARTICLE, (guide.getSerializableExtra("key_umshare_data") as UmShareBean).url)
    }

    @Test
    fun createAddsARoomWithTheDefaultNameAndOpensIt() {
        openRooms()
        assertEquals(View.VISIBLE, list.add_prompt_img.visibility)
        tap(list.iv_add_room)
        assertEquals(View.GONE, list.add_prompt_img.visibility)
        assertEquals(false, Hawk.get<Boolean>("key_first_add_room"))
        tap(dialogWith(R.id.ll_creat_room).findViewById(R.id.ll_creat_room))

        idleUntil { names().size == 1 }
        val created = serverRooms().single()
        // named as the app names it: 房间 and the month, day, hour and minute (Beijing time) of the tap
        assertEquals("房间" + System.currentTimeMillis().getDateTimeFromMilliSecond("MMddHHmm"), created.name)
        assertEquals("主播", created.presenter)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(RoomInformationActivity::class.java.name, opened.component!!.className)
        assertEquals(created.id, opened.getIntExtra("key_room_id", -1))
        assertEquals(created.id, (opened.getSerializableExtra("key_room_info") as RoomBean).id)
        assertEquals(View.GONE, list.guide_layout.visibility)
    }

    @Test
    fun withTenRoomsNeitherCreateNorCopyMakesAnotherAndJoinIsOffered() {
        repeat(10) { RoomsKit.createRoom("房间$it") }
        openRooms()
        tap(list.iv_add_room)
        val add = dialogWith(R.id.ll_creat_room)
        tap(add.findViewById(R.id.ll_creat_room))
        val limit = dialogTitled(main.getString(R.string.room_list_dialog_limit_create_title))
        tap(limit.findViewById(R.id.confirm_text))

        tap(more("房间3").findViewById(R.id.ll_copy_room))
        dialogTitled(main.getString(R.string.room_list_dialog_limit_create_title))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, serverRooms().size)
        assertEquals(10, names().size)

        tap(add.findViewById(R.id.ll_add_room))
        assertEquals(JoinRoomActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun copyMakesASecondRoomWithTheSourceContentAndDeleteRemovesItAfterTheConfirm() {
        val source = RoomsKit.createRoom("样板间")
        call<ProductBean> { ProductRepository.INSTANCE.createProduct("", 0, "7bX2kQ9mVa1", source.id, it) }
        val album = call<ProductBean> { ProductRepository.INSTANCE.createProduct("客厅相册", 1, "", source.id, it) }
        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = album.id, roomId = source.id, listener = it) }
        openRooms()

        tap(more("样板间").findViewById(R.id.ll_copy_room))
        idleUntil { names().size == 2 }
        val copy = serverRooms().single { it.id != source.id }
        assertEquals("样板间-副本", copy.name)
        assertEquals(products(source.id).map { it.name to it.type }, products(copy.id).map { it.name to it.type })
        assertTrue(products(copy.id).any { it.id == copy.defaultProduct!!.id })
        assertEquals("全景 1", row("样板间-副本").text(R.id.pano_count_text))
        assertEquals("相册 1", row("样板间-副本").text(R.id.album_count_text))

        // Confirm deletes it.
        tap(more("样板间-副本").findViewById(R.id.ll_delete_room))
        tap(dialogTitled(main.getString(R.string.room_list_dialog_title)).findViewById(R.id.confirm_text))
        idleUntil { names() == listOf("样板间") }
        assertEquals(listOf(source.id), serverRooms().map { it.id })
    }

    @Test
    fun shareOpensTheRoomPageAndTheQrCodeHoldsItsUrlAndIsSavedToTheGallery() {
        val room = RoomsKit.createRoom("样板间")
        openRooms()

        tap(more("样板间").findViewById(R.id.ll_share_room))
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val shared = page.getSerializableExtra("key_umshare_data") as UmShareBean
        assertEquals(Constants.URL_ROOM(room.liveId), shared.url)
        assertEquals("主播", shared.title)

        tap(more("样板间").findViewById(R.id.ll_room_QRCode))
        val qr = dialogWith(R.id.iv_qr)
        assertEquals(main.getString(R.string.share_room_message, "主播"), qr.findViewById<TextView>(R.id.tv_title).text.toString())
        val bitmap = (qr.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap
        assertEquals(Constants.URL_ROOM(room.liveId), decode(bitmap))

        tap(qr.findViewById(R.id.confirm_text))
        val inserts = shadowOf(main.contentResolver).insertStatements
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.last().uri)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Read as the pure code it is: zxing's finder misreads a few codes of this length (it depends on the stand-in's port).
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    companion object {
        const val BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE"
    }
}
