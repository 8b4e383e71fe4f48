package com.talbemex.android.ui.activity.album

import android.os.Looper
import android.provider.MediaStore
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.talbemex.android.R
import com.talbemex.android.UiDriver
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.ui.activity.album.AlbumFixture.album
import com.talbemex.android.ui.activity.album.AlbumFixture.assets
import com.talbemex.android.ui.activity.album.AlbumFixture.confirmDialog
import com.talbemex.android.ui.activity.album.AlbumFixture.dialogTitle
import com.talbemex.android.ui.activity.album.AlbumFixture.idle
import com.talbemex.android.ui.activity.album.AlbumFixture.keyboard
import com.talbemex.android.ui.activity.album.AlbumFixture.photo
import com.talbemex.android.ui.activity.album.AlbumFixture.products
import com.talbemex.android.ui.activity.album.AlbumFixture.room
import com.talbemex.android.ui.activity.album.AlbumFixture.showsPhoto
import com.talbemex.android.ui.activity.album.AlbumFixture.tap
import com.talbemex.android.ui.activity.album.AlbumFixture.type
import com.talbemex.android.ui.activity.album.AlbumFixture.waitUntil
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.activity.album.activity.PhotoBrowserActivity
import kotlinx.android.synthetic.main.activity_album_list.*
import kotlinx.android.synthetic.main.activity_photo_browser.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumListActivityTest {

    private val screens = Screens()
    private lateinit var room: RoomBean
    private lateinit var album: ProductBean

    @Before
    fun setUp() {
        AlbumFixture.logIn()
        room = room("样板间")
        album = album(room.id, "客厅")
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { photo(album.id, it) }
    }

    private fun openAlbum() = AlbumFixture.openAlbum(screens, room, album)

    private fun AlbumListActivity.item(position: Int): View =
        rc_album_list.findViewHolderForAdapterPosition(position)!!.itemView

    /** 按住拖动把手，把一张照片拖到另一张的位置上松手 */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val a = list.findViewHolderForAdapterPosition(from)!!.itemView
        val b = list.findViewHolderForAdapterPosition(to)!!.itemView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) =
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        val (ax, ay) = a.left + a.width / 2f to a.top + a.height / 2f
        val (bx, by) = b.left + b.width / 2f to b.top + b.height / 2f
        send(MotionEvent.ACTION_DOWN, ax, ay)
        a.findViewById<View>(R.id.iv_drag).performLongClick()
        for (i in 1..10) {
            send(MotionEvent.ACTION_MOVE, ax + (bx - ax) * i / 10, ay + (by - ay) * i / 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        send(MotionEvent.ACTION_UP, bx, by)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun anAlbumIsRenamedReorderedBrowsedAndTrimmed() {
        val list = openAlbum()
        assertEquals("客厅", list.et_album_name.text)
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), list.datas.map { it.name })
        // 缩略图是上传的照片本身
        waitUntil("the thumbnail") { showsPhoto(list.item(0).findViewById(R.id.iv_thumb)) }

        // 改名：键盘收起时保存
        keyboard(list, true)
        type(list.et_album_name, "大客厅")
        keyboard(list, false)
        waitUntil("the new name") { products(room.id).first { it.id == album.id }.name == "大客厅" }

        // 把第三张拖到最前面；碰到照片列表就收起键盘
        val input = list.getSystemService(InputMethodManager::class.java)
        input.showSoftInput(list.et_album_name.findViewById(R.id.edit_text), 0)
        val keyboard = shadowOf(input)
        drag(list.rc_album_list, 2, 0)
        assertFalse(keyboard.isSoftInputVisible)
        waitUntil("the new order") { assets(album.id).map { it.name } == listOf("c.jpg", "a.jpg", "b.jpg") }

        // 点照片看大图
        tap(list.item(1).findViewById(R.id.iv_thumb))
        val browser = screens.follow<PhotoBrowserActivity>(list)
        assertEquals("2/3", browser.btn_back.text.toString())
        waitUntil("the photo") { browser.findViewById<ViewGroup>(R.id.pager).children.any { showsPhoto(it as ImageView) } }
        // 保存到相册
        tap(browser.tv_save)
        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(browser.contentResolver).insertStatements.last().uri)
        browser.btn_back.performClick()
        screens.returnTo(list, browser)
        assertEquals(listOf("c.jpg", "a.jpg", "b.jpg"), list.datas.map { it.name })

        // 编辑：勾两张，确认后删除
        tap(list.tb_view.findViewById(R.id.tv_right))
        list.item(0).findViewById<CheckBox>(R.id.cb_check).performClick()
        list.item(2).findViewById<CheckBox>(R.id.cb_check).performClick()
        tap(list.btn_delete)
        assertEquals("是否删除所选内容？", dialogTitle())
        confirmDialog()
        waitUntil("the delete") { list.datas.size == 1 }
        assertEquals(listOf("a.jpg"), list.datas.map { it.name })
        assertEquals(listOf("a.jpg"), assets(album.id).map { it.name })
    }

    @Test
    fun aReorderTheServerRefusesIsShown() {
        val list = openAlbum()
        // 另一台设备删掉了第一张照片，排序请求里有服务器不认识的照片，替身服务器拒绝
        UiDriver.call<Any> { ProductRepository.INSTANCE.deleteAssets("${assets(album.id)[0].id}", it) }
        drag(list.rc_album_list, 2, 0)
        val tip = list.getString(R.string.text_load_data_error)
        waitUntil("the failed tip") { ShadowDialog.getShownDialogs().any { d -> UiDriver.views<TextView>(d.window!!.decorView).any { it.text.toString() == tip } } }
    }

    @Test
    fun deletingOrMovingNothingTickedIsRefused() {
        val list = openAlbum()
        tap(list.tb_view.findViewById(R.id.tv_right))
        tap(list.btn_delete)
        assertEquals("请勾选内容后再进行操作", dialogTitle())
        tap(list.btn_move)
        assertEquals("请勾选内容后再进行操作", dialogTitle())
        idle()
        assertEquals(3, assets(album.id).size)
    }
}
