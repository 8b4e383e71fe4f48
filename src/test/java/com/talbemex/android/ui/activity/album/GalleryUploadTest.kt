package com.talbemex.android.ui.activity.album

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ui.activity.album.AlbumFixture.assets
import com.talbemex.android.ui.activity.album.AlbumFixture.cancelDialog
import com.talbemex.android.ui.activity.album.AlbumFixture.confirmDialog
import com.talbemex.android.ui.activity.album.AlbumFixture.dialogTitle
import com.talbemex.android.ui.activity.album.AlbumFixture.products
import com.talbemex.android.ui.activity.album.AlbumFixture.room
import com.talbemex.android.ui.activity.album.AlbumFixture.tap
import com.talbemex.android.ui.activity.album.AlbumFixture.type
import com.talbemex.android.ui.activity.album.AlbumFixture.waitUntil
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.activity.album.activity.GalleryActivity
import com.talbemex.android.ui.activity.album.activity.UploadImageListActivity
import com.talbemex.android.ui.activity.album.upload.UploadService
import com.talbemex.android.ui.activity.product.ProductContentActivity
import kotlinx.android.synthetic.main.activity_album_list.*
import kotlinx.android.synthetic.main.activity_gallery.*
import kotlinx.android.synthetic.main.activity_upload_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryUploadTest {

    private val screens = Screens()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var room: RoomBean

    @Before
    fun setUp() {
        AlbumFixture.logIn()
        room = room("样板间")
        PhoneImages.install()
        // 同一天拍的两张
        PhoneImages.add("Camera", "IMG_1.png", 40, 30, 1_620_000_000)
        PhoneImages.add("Camera", "IMG_2.png", 20, 50, 1_620_000_100)
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** 像ProductContentActivity的"新建图册"那样打开图册页，再从手机相册添加 */
    private fun openGallery(): GalleryActivity {
        screens.open(ProductContentActivity::class.java, Intent(context, ProductContentActivity::class.java).putExtra("key_room_info", room))
        Constants.IS_CREAT_ALBUM = true
        Hawk.delete("key_album_name")
        val list = screens.open(AlbumListActivity::class.java, Intent(context, AlbumListActivity::class.java).putExtra("type", 0))
        type(list.et_album_name, "新相册")
        tap(list.btn_addPhoto)
        tap(list.btn_fromPhoto)
        val gallery = screens.follow<GalleryActivity>(list)
        waitUntil("the phone's images") { gallery.mTimeItemBeans.isNotEmpty() }
        return gallery
    }

    /** 全选当天，上传：建好图册后打开上传列表 */
    private fun uploadTheDay(gallery: GalleryActivity): UploadImageListActivity {
        tap(gallery.rc_list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_select_all))
        tap(gallery.btn_upload)
        waitUntil("the upload list") { shadowOf(gallery).peekNextStartedActivity() != null }
        return screens.follow(gallery)
    }

    @Test
    fun pickedPhoneImagesAreUploadedIntoANewAlbumPhotoByPhoto() {
        val gallery = openGallery()
        assertEquals(listOf(2), gallery.mTimeItemBeans.map { it.itemList.size })
        val uploads = uploadTheDay(gallery)
        val album = products(room.id).single()
        assertEquals("新相册", album.name)
        assertEquals(2, uploads.lv_upload_list.adapter.count)

        // 没传完就要离开：问一下，选"等待完成"
        tap(uploads.findViewById(R.id.btn_nav_return))
        assertEquals("有内容这在上传, 确认退出？", dialogTitle())
        cancelDialog()

        // 系统运行页面启动的上传服务
        val started = shadowOf(context as Application).nextStartedService
        assertEquals(UploadService::class.java.name, started.component!!.className)
        Robolectric.buildService(UploadService::class.java, started).create().startCommand(0, 1)
        waitUntil("both uploads") { uploads.tv_uploaFinish.visibility == View.VISIBLE }
        assertEquals(0, uploads.lv_upload_list.adapter.count)
        assertEquals(listOf(100.0, 100.0), gallery.selectImageTimeItemBeans.map { it.upLoadProgress })

        waitUntil("the assets") { assets(album.id).size == 2 }
        val made = assets(album.id).sortedBy { it.name }
        assertEquals(listOf("IMG_1.png", "IMG_2.png"), made.map { it.name })
        assertEquals(listOf(40 to 30, 20 to 50), made.map { it.width to it.height })
        assertEquals(listOf(40 * 30 * 4, 20 * 50 * 4), made.map { it.size })
    }

    @Test
    fun endingTheUploadMidwayDropsTheRestAndReturnsToTheAlbum() {
        val gallery = openGallery()
        val uploads = uploadTheDay(gallery)
        tap(uploads.findViewById(R.id.btn_nav_return))
        confirmDialog()
        assertEquals(UploadService::class.java.name, shadowOf(context as Application).nextStoppedService.component!!.className)
        assertTrue(App.mPhotoController.uploadingUploads.isEmpty())
        assertTrue(uploads.isFinishing && gallery.isFinishing)
        assertEquals(0, assets(products(room.id).single().id).size)
    }

    @Test
    fun uploadingNothingTickedIsRefused() {
        val gallery = openGallery()
        tap(gallery.btn_upload)
        assertEquals("请先勾选要上传的图片", dialogTitle())
        assertEquals(0, products(room.id).size)
    }
}
