package com.talbemex.android.ui.activity.album

import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import com.talbemex.android.R
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ui.activity.album.AlbumFixture.album
import com.talbemex.android.ui.activity.album.AlbumFixture.assets
import com.talbemex.android.ui.activity.album.AlbumFixture.confirmDialog
import com.talbemex.android.ui.activity.album.AlbumFixture.dialogTitle
import com.talbemex.android.ui.activity.album.AlbumFixture.photo
import com.talbemex.android.ui.activity.album.AlbumFixture.pickRoom
import com.talbemex.android.ui.activity.album.AlbumFixture.products
import com.talbemex.android.ui.activity.album.AlbumFixture.room
import com.talbemex.android.ui.activity.album.AlbumFixture.tap
import com.talbemex.android.ui.activity.album.AlbumFixture.waitUntil
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.activity.album.activity.SelectAddContentActivity
import kotlinx.android.synthetic.main.activity_album_list.*
import kotlinx.android.synthetic.main.activity_select_add_content.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SelectAddContentTest {

    private val screens = Screens()
    private lateinit var room: RoomBean
    private lateinit var album: ProductBean
    private lateinit var villa: RoomBean
    private lateinit var garden: ProductBean

    @Before
    fun setUp() {
        AlbumFixture.logIn()
        room = room("样板间")
        album = album(room.id, "客厅")
        listOf("a.jpg", "b.jpg").forEach { photo(album.id, it) }
        villa = room("别墅")
        garden = album(villa.id, "花园")
        listOf("x.jpg", "y.jpg").forEach { photo(garden.id, it) }
    }

    private fun AlbumListActivity.tick(position: Int) =
        rc_album_list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.cb_check).performClick()

    /** 图册页：从其他房间添加，选"别墅" */
    private fun addFromVilla(list: AlbumListActivity): SelectAddContentActivity {
        tap(list.findViewById<View>(R.id.btn_addPhoto))
        tap(list.btn_fromRoom)
        pickRoom("别墅")
        val pick = screens.follow<SelectAddContentActivity>(list)
        waitUntil("the villa's albums") { pick.datas.isNotEmpty() }
        return pick
    }

    /** 图册页编辑：勾第一张，移动到"别墅" */
    private fun moveFirstToVilla(list: AlbumListActivity): SelectAddContentActivity {
        tap(list.tb_view.findViewById(R.id.tv_right))
        list.tick(0)
        tap(list.btn_move)
        pickRoom("别墅")
        val move = screens.follow<SelectAddContentActivity>(list)
        waitUntil("the villa's albums") { move.datas.isNotEmpty() }
        return move
    }

    @Test
    fun anotherRoomsAlbumIsPickedWholeReviewedAndCopiedIn() {
        val list = AlbumFixture.openAlbum(screens, room, album)
        val pick = addFromVilla(list)
        assertEquals(listOf("花园"), pick.datas.map { it.name })

        // 打开"花园"，全选，加到已选
        shadowOf(pick.lv_selectAddContent).performItemClick(0)
        val photos = screens.follow<AlbumListActivity>(pick)
        waitUntil("the garden's photos") { photos.datas.size == 2 }
        tap(photos.tb_view.findViewById(R.id.tv_right))
        tap(photos.findViewById<View>(R.id.btn_addPhoto))
        screens.returnTo(pick, photos)
        assertEquals("已选:2", pick.ib_right.text.toString())

        // 看一下已选的
        tap(pick.ib_right)
        val review = ShadowDialog.getLatestDialog()
        assertEquals(2, review.findViewById<ListView>(R.id.lv_selectLocalAlbum).adapter.count)
        tap(review.findViewById(R.id.btn_close))

        tap(pick.findViewById<View>(R.id.btn_addPhoto))
        waitUntil("the copy") { dialogTitle() == "已选照片已全部添加" }
        confirmDialog()
        waitUntil("the album's new photos") { list.datas.size == 4 }
        assertEquals(listOf("a.jpg", "b.jpg", "x.jpg", "y.jpg"), assets(album.id).map { it.name })
        assertEquals(2, assets(garden.id).size)
    }

    @Test
    fun addingNothingTickedIsRefused() {
        val pick = addFromVilla(AlbumFixture.openAlbum(screens, room, album))
        tap(pick.findViewById<View>(R.id.btn_addPhoto))
        assertEquals("请先勾选要添加的内容", dialogTitle())
        // the footer under the albums opens nothing
        shadowOf(pick.lv_selectAddContent).performItemClick(pick.datas.size)
        assertEquals(null, shadowOf(pick).peekNextStartedActivity())

        shadowOf(pick.lv_selectAddContent).performItemClick(0)
        val photos = screens.follow<AlbumListActivity>(pick)
        waitUntil("the garden's photos") { photos.datas.size == 2 }
        tap(photos.findViewById<View>(R.id.btn_addPhoto))
        assertEquals("请先勾选要添加的内容", dialogTitle())
        assertEquals(2, assets(album.id).size)
    }

    @Test
    fun tickedPhotosMoveToAnotherRoomsAlbum() {
        val list = AlbumFixture.openAlbum(screens, room, album)
        val move = moveFirstToVilla(list)
        move.lv_selectAddContent.getChildAt(0).findViewById<View>(R.id.cb_check).performClick()
        tap(move.findViewById<View>(R.id.btn_addPhoto))
        waitUntil("the move") { dialogTitle() == "照片已移动完成" }
        confirmDialog()
        waitUntil("the album without the moved photo") { list.datas.size == 1 }
        assertEquals(listOf("b.jpg"), assets(album.id).map { it.name })
        assertEquals(listOf("x.jpg", "y.jpg", "a.jpg"), assets(garden.id).map { it.name })

        // 已经移走了，再点没有可移动的
        tap(move.findViewById<View>(R.id.btn_addPhoto))
        assertEquals("没有要移动的图片了", dialogTitle())
    }

    @Test
    fun withNoAlbumTickedTheyMoveIntoANewOne() {
        val list = AlbumFixture.openAlbum(screens, room, album)
        val move = moveFirstToVilla(list)
        tap(move.findViewById<View>(R.id.btn_addPhoto))
        assertEquals("是否创建新图册并移动到其中？", dialogTitle())
        confirmDialog()
        waitUntil("the move") { dialogTitle() == "照片已移动完成" }
        val created = products(villa.id).single { it.id != garden.id }
        assertEquals(listOf("a.jpg"), assets(created.id).map { it.name })
        assertEquals(listOf("b.jpg"), assets(album.id).map { it.name })
    }
}
