package com.talbemex.android.ui.activity.product

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.talbemex.android.R
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.album.AddRoomAlbumsActivity
import com.talbemex.android.ui.activity.album.AlbumPreviewActivity
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.fragment.product.AddProductRoomsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddRoomProductActivityTest : ContentFixture() {

    private lateinit var other: RoomBean

    /** Another of the host's rooms: a panorama and an album of two photos. */
    @Before
    fun setUpOtherRoom() {
        val created = call<RoomBean> { RoomRepository.INSTANCE.createRoom("别墅", "小王", it) }
        call<ProductBean> { ProductRepository.INSTANCE.createProduct("", 0, PANO_3, created.id, it) }
        val album = call<ProductBean> { ProductRepository.INSTANCE.createProduct("花园相册", 1, "", created.id, it) }
        val photos = arrayListOf(
            CopyAssetsReq.AssetReq("花园1", album.id, 0, "oms/ads/1.jpg", 750, 300),
            CopyAssetsReq.AssetReq("花园2", album.id, 0, "oms/ads/2.jpg", 750, 300)
        )
        call<Any> { ProductRepository.INSTANCE.copyAssets(CopyAssetsReq(photos), it) }
        other = serverRoom(created.id)
    }

    @Test
    fun anotherRoomsPanoAndAPhotoAreCopiedIntoThisRoom() {
        val content = startContent()
        val pickRequest = openOtherRoom(content)
        assertEquals(other.id, pickRequest.intent.getIntExtra("key_room_id", -1))
        assertEquals(room.id, pickRequest.intent.getIntExtra("key_copy_room_id", -1))
        val pick = launch(pickRequest, AddRoomProductActivity::class.java)
        val products = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the other room's content") { products.adapter!!.itemCount == 2 }

        // the panorama is ticked; in the album one photo is
        products.row(0).findViewById<View>(R.id.choose_check).performClick()
        tap(products.row(1))
        val photosRequest = nextRequest(pick)
        val photos = launch(photosRequest, AddRoomAlbumsActivity::class.java)
        photos.findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById<View>(R.id.cb_check).performClick()
        tap(photos.findViewById(R.id.btn_addPhoto))
        deliver(pick, photosRequest, photos)
        assertEquals(pick.getString(R.string.selected_count, 2), pick.findViewById<TopbarView>(R.id.top_bar_layout).getRightText())

        tap(pick.findViewById(R.id.add_btn))
        deliver(content, pickRequest, pick)

        // the panorama is copied, and the photo goes into a new album
        waitUntil("the copies") { serverProducts().let { list -> list.size == 5 && list.any { it.type == 1 && it.assets.size == 1 } } }
        val copied = serverProducts()
        assertEquals(1, copied.count { it.dataHash == PANO_3 })
        val newAlbum = copied.single { it.type == 1 && it.id != album.id }
        assertTrue(newAlbum.name.startsWith(content.getString(R.string.product_content_picture_album)))
        assertEquals(listOf("oms/ads/1.jpg"), newAlbum.assets.map { it.url })
    }

    @Test
    fun aPhotoTickedInThePreviewComesBackTicked() {
        val content = startContent()
        val pick = launch(openOtherRoom(content), AddRoomProductActivity::class.java)
        val products = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the other room's content") { products.adapter!!.itemCount == 2 }
        tap(products.row(1))
        val photos = launch(nextRequest(pick), AddRoomAlbumsActivity::class.java)

        tap(photos.findViewById<RecyclerView>(R.id.recycler_view).row(1).findViewById(R.id.img))
        val previewRequest = nextRequest(photos)
        assertEquals(1, previewRequest.intent.getIntExtra("key_album_preview_img_position", -1))
        val preview = launch(previewRequest, AlbumPreviewActivity::class.java)
        val tick = preview.findViewById<TopbarView>(R.id.top_bar_layout).findViewById<AppCompatCheckBox>(R.id.cb_right)
        assertFalse(tick.isChecked)
        tick.performClick()
        preview.onBackPressed()
        deliver(photos, previewRequest, preview)

        tap(photos.findViewById(R.id.btn_addPhoto))
        @Suppress("UNCHECKED_CAST")
        val chosen = shadowOf(photos).resultIntent.getSerializableExtra("selectAsset") as ArrayList<AssetBean>
        assertEquals(listOf("oms/ads/2.jpg"), chosen.map { it.url })
    }

    @Test
    fun copyingWithNothingTickedIsRefused() {
        val content = startContent()
        val pick = launch(openOtherRoom(content), AddRoomProductActivity::class.java)
        val products = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the other room's content") { products.adapter!!.itemCount == 2 }
        tap(pick.findViewById(R.id.add_btn))
        assertEquals(pick.getString(R.string.add_room_product_dialog_selected_empty_message), latestDialog().title())
        assertFalse(pick.isFinishing)

        tap(products.row(1))
        val photos = launch(nextRequest(pick), AddRoomAlbumsActivity::class.java)
        tap(photos.findViewById(R.id.btn_addPhoto))
        assertEquals("请先勾选要添加的内容", latestDialog().title())
        assertFalse(photos.isFinishing)
    }

    @Test
    fun theRoomsAndTheSelectedSheetsComeBackWhenTheScreensAreRecreated() {
        val first = startContent()
        chooseToAdd(first, R.string.product_content_add_from_room)
        val content = recreate(first)
        val rooms = content.supportFragmentManager.findFragmentByTag("tag_add_product_from_room_dialog") as AddProductRoomsDialogFragment
        val list = rooms.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the other rooms") { list.adapter!!.itemCount == 1 }
        tap(list.row(0))
        val pickRequest = nextRequest(content)
        assertEquals(room.id, pickRequest.intent.getIntExtra("key_copy_room_id", -1))

        val pick = launch(pickRequest, AddRoomProductActivity::class.java)
        tap(pick.findViewById<TopbarView>(R.id.top_bar_layout).findViewById(R.id.tv_right))
        val restored = recreate(pick).supportFragmentManager.findFragmentByTag("tag_add_product_from_room_selected_dialog")!!
        assertEquals(pick.getString(R.string.selected_count, 0), restored.requireView().findViewById<TopbarView>(R.id.title_layout).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /** From the add sheet, the list of the host's other rooms; taps the other room. */
    private fun openOtherRoom(content: ProductContentActivity) = run {
        chooseToAdd(content, R.string.product_content_add_from_room)
        val rooms = content.supportFragmentManager.findFragmentByTag("tag_add_product_from_room_dialog") as AddProductRoomsDialogFragment
        val list = rooms.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // this room is left out
        waitUntil("the other rooms") { list.adapter!!.itemCount == 1 }
        tap(list.row(0))
        nextRequest(content)
    }
}
