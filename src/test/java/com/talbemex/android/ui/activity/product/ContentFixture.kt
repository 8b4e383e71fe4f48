package com.talbemex.android.ui.activity.product

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.util.HawkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * A host signed in on the stand-in server with a room holding a panorama (the default), an album and a second
 * panorama; ProductContentActivity is started as RoomInformationActivity starts it, with key_room_info.
 */
abstract class ContentFixture {

    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected lateinit var room: RoomBean
    protected lateinit var pano: ProductBean
    protected lateinit var album: ProductBean
    protected lateinit var pano2: ProductBean

    @Before
    fun setUpRoom() {
        TestServer.server
        Hawk.deleteAll()
        // the demo offer of the first visit is for its own test
        Hawk.put("key_product_content_first_open", true)
        Constants.IS_CREAT_ROOM = false
        val mobile = "138" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", "小王")
        Hawk.put(HawkUtil.KEY_LOCAL_USER, UserBean(0, "小王", mobile, 0, 1, null, token))
        val created = call<RoomBean> { RoomRepository.INSTANCE.createRoom("样板间", "小王", it) }
        pano = call { ProductRepository.INSTANCE.createProduct("", 0, PANO_1, created.id, it) }
        album = call { ProductRepository.INSTANCE.createProduct("客厅相册", 1, "", created.id, it) }
        pano2 = call { ProductRepository.INSTANCE.createProduct("", 0, PANO_2, created.id, it) }
        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = pano.id, roomId = created.id, listener = it) }
        room = serverRoom(created.id)
    }

    /** Tips close themselves 2 s later from another thread; closing every dialog now makes that a no-op. */
    @After
    fun closeDialogs() {
        ShadowDialog.getShownDialogs().forEach { if (it.isShowing) it.dismiss() }
        idle()
    }

    protected fun startContent(bean: RoomBean = room): ProductContentActivity {
        val intent = Intent(app, ProductContentActivity::class.java).putExtra("key_room_info", bean)
        val activity = Robolectric.buildActivity(ProductContentActivity::class.java, intent.parcelled()).setup().visible().also { controllers += it }.get()
        waitUntil("the content list") { !activity.empty_loading() }
        return activity
    }

    private fun ProductContentActivity.empty_loading() =
        findViewById<com.talbemex.android.baselib.widget.EmptyView>(R.id.empty_view).isLoading

    /** Starts the screen the caller asked for, as the system would. */
    protected fun <T : Activity> launch(request: ShadowActivity.IntentForResult, cls: Class<T>): T {
        assertEquals(cls.name, request.intent.component?.className)
        return Robolectric.buildActivity(cls, request.intent.parcelled()).setup().visible().also { controllers += it }.get()
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Re-creates a screen from its saved state, as the system does after a configuration change. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> recreate(activity: T): T =
        (controllers.single { it.get() === activity } as ActivityController<T>).recreate().get()

    /** Hands the result the child set back to the caller, as the system does when the child finishes. */
    protected fun deliver(caller: Activity, request: ShadowActivity.IntentForResult, child: Activity) {
        assertTrue("the screen finished", child.isFinishing)
        shadowOf(caller).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent?.parcelled())
        idle()
    }

    /** A copy of the intent as the other side gets it: the system passes intents between screens as parcels. */
    protected fun Intent.parcelled(): Intent {
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** Opens the content list's add sheet and picks one of its items. */
    protected fun chooseToAdd(content: ProductContentActivity, textRes: Int) {
        tap(content.findViewById(R.id.add_btn))
        val items = latestDialog().findViewById<ViewGroup>(R.id.ly_content)!!
        tap((0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text).text == content.getString(textRes) })
    }

    /** Takes the second panorama out of the room, so the other two catalogue panoramas are new to it. */
    protected fun dropPano2() {
        call<Any> { ProductRepository.INSTANCE.deleteProducts("${pano2.id}", it) }
        room = serverRoom()
    }

    protected fun nextRequest(activity: Activity): ShadowActivity.IntentForResult =
        shadowOf(activity).nextStartedActivityForResult

    protected fun serverRoom(id: Int = room.id): RoomBean = call { RoomRepository.INSTANCE.getRoom(id, it) }

    protected fun serverProducts(roomId: Int = room.id): List<ProductBean> =
        call<ArrayList<ProductBean>> { ProductRepository.INSTANCE.getProducts(roomId, it) }.sorted()

    /** Runs a repository call and idles the main looper until its answer arrives. */
    protected fun <T> call(start: (IBaseUserApiResultListener) -> Unit): T = UiDriver.call(start)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitUntil(what: String, condition: () -> Boolean) = UiDriver.idleUntil(what, condition)

    /** QMUI's onClick drops taps closer than 200 ms to the last one, so time moves on before each tap. */
    protected fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    /** The row of a list at a position, once the list is laid out. */
    protected fun RecyclerView.row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Every text shown in the dialog (title, message, tip word). */
    protected fun Dialog.texts(): List<String> = texts(window!!.decorView)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun Dialog.title(): String = findViewById<TextView>(R.id.title_text).text.toString()

    protected fun Dialog.confirm() = tap(findViewById(R.id.confirm_text))

    companion object {
        const val PANO_1 = "7bX2kQ9mVa1"
        const val PANO_2 = "Lp4sN8rT2wE"
        const val PANO_3 = "c3Hq9ZuY6dK"
    }
}
