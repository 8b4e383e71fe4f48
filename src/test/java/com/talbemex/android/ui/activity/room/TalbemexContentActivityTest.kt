package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.data.repository.TalbemexRepository
import com.talbemex.android.event.RoomGoodSwitchEvent
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.ui.fragment.room.RoomGoodsDialogFragment
import kotlinx.android.synthetic.main.activity_talbemex_content.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * 旧版商品管理(扫码或输入作品ID添加、删除、选择)和直播间的商品框。
 */
@RunWith(RobolectricTestRunner::class)
class TalbemexContentActivityTest {

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var goods: TalbemexContentActivity
    private val switched = mutableListOf<String>()

    @Subscribe
    fun onSwitch(event: RoomGoodSwitchEvent) {
        switched.add(event.mProductPid)
    }

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        RoomsKit.logIn()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        ShadowDialog.getShownDialogs().forEach { if (it.isShowing) it.dismiss() }
    }

    private fun open(type: Int? = null) {
        val intent = Intent(app, TalbemexContentActivity::class.java)
        type?.let { intent.putExtra("key_talbemex_content_type", it) }
        goods = UiDriver.start(intent)
        idleUntil { !goods.empty_view.isLoading }
    }

    private fun serverGoods(): List<GoodsBean> = call { TalbemexRepository.INSTANCE.getGoods(it) }

    private fun rows() = UiDriver.rows(goods.recycler_view)

    private fun names() = rows().map { it.findViewById<TextView>(R.id.name_text).text.toString() }

    private fun row(name: String) = rows().single { it.findViewById<TextView>(R.id.name_text).text.toString() == name }

    /** Taps "add" and the add sheet's item with the text [item]. */
    private fun addBy(item: Int) {
        tap(goods.add_text)
        val text = UiDriver.views<TextView>(ShadowDialog.getLatestDialog().window!!.decorView).single { it.text == goods.getString(item) }
        var view: View = text
        while (!view.hasOnClickListeners()) view = view.parent as View
        tap(view)
    }

    private fun addById(id: String) {
        addBy(R.string.talbemex_content_bottom_sheet_add_product_id)
        val dialog = ShadowDialog.getLatestDialog()
        UiDriver.views<EditText>(dialog.window!!.decorView).single().setText(id)
        tap(dialog.findViewById(R.id.confirm_text))
    }

    @Test
    fun goodsAreListedAddedByIdAndDeleted() {
        call<GoodsBean> { TalbemexRepository.INSTANCE.addGoods(0, "7bX2kQ9mVa1", it) }
        open()
        assertEquals(listOf("滨江花园三居室"), names())
        assertEquals(goods.getString(R.string.talbemex_content_manage_content), goods.title_text.text.toString())

        addById("Lp4sN8rT2w")
        assertEquals(goods.getString(R.string.talbemex_content_dialog_edit_null_prompt), ShadowToast.getTextOfLatestToast())
        addById("Lp4sN8rT2wE")
        idleUntil { names() == listOf("湖畔别墅", "滨江花园三居室") }
        assertEquals(setOf("7bX2kQ9mVa1", "Lp4sN8rT2wE"), serverGoods().map { it.dataHash }.toSet())

        tap(row("滨江花园三居室").findViewById(R.id.btn_text))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text))
        idleUntil { names() == listOf("湖畔别墅") }
        assertEquals(listOf("Lp4sN8rT2wE"), serverGoods().map { it.dataHash })

        tap(row("湖畔别墅"))
        val page = shadowOf(goods).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(Constants.URL_PANO("Lp4sN8rT2wE"), (page.getSerializableExtra("key_umshare_data") as UmShareBean).url)
    }

    @Test
    fun aScannedPanoLinkIsCutToItsIdAndAChosenGoodIsReturned() {
        open()
        addBy(R.string.talbemex_content_bottom_sheet_add_qr_code)
        val request = shadowOf(goods).nextStartedActivityForResult
        val qr = Robolectric.buildActivity(QrCodeActivity::class.java, request.intent).setup().visible().get()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(qr.findViewById(R.id.album_text))
        val pick = shadowOf(qr).nextStartedActivityForResult
        val png = qrPng(Constants.URL_PANO("c3Hq9ZuY6dK") + "?from=qr")
        val uri = Uri.parse("content://media/external/images/media/${png.contentHashCode()}")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(qr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idleUntil { qr.isFinishing }
        shadowOf(goods).receiveResult(request.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        idleUntil { names() == listOf("街角咖啡店") }
        assertEquals(listOf("c3Hq9ZuY6dK"), serverGoods().map { it.dataHash })

        // 选择模式：点按钮把这个商品交回
        open(TalbemexContentActivity.TYPE_CHOOSE)
        val choose = row("街角咖啡店").findViewById<TextView>(R.id.btn_text)
        assertEquals(goods.getString(R.string.text_choose), choose.text.toString())
        tap(choose)
        assertEquals(Activity.RESULT_OK, shadowOf(goods).resultCode)
        assertEquals("c3Hq9ZuY6dK", (shadowOf(goods).resultIntent.getSerializableExtra("key_talbemex_content_choose") as GoodsBean).dataHash)

        // 直播间的商品框：换一个商品时通知直播间
        call<GoodsBean> { TalbemexRepository.INSTANCE.addGoods(0, "7bX2kQ9mVa1", it) }
        val box = RoomGoodsDialogFragment("c3Hq9ZuY6dK")
        box.show(goods.supportFragmentManager, "goods")
        idleUntil { box.view?.let { UiDriver.views<TextView>(it).any { t -> t.text == "滨江花园三居室" } } == true }
        tap(UiDriver.views<TextView>(box.requireView()).single { it.text == "滨江花园三居室" })
        assertEquals(listOf("7bX2kQ9mVa1"), switched)
        assertTrue(box.isRemoving || box.dialog?.isShowing != true)
    }

    /** A picture of a QR code holding [text]. */
    private fun qrPng(text: String): ByteArray {
        val size = 240
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
