package com.talbemex.android.ui.activity.product

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.EditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.getClipboardText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddPanoActivityTest : ContentFixture() {

    @Test
    fun aQrImageOfPanoLinksAddsThosePanos() {
        dropPano2()
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        val addRequest = nextRequest(content)
        val addPano = launch(addRequest, AddPanoActivity::class.java)

        pickImage(addPano, qrPng("${Constants.URL_PANO(PANO_2)},${Constants.URL_PANO(PANO_3)}"))
        waitUntil("the code read") { addPano.isFinishing }
        deliver(content, addRequest, addPano)

        // both are added (in the order their answers came back)
        waitUntil("the panoramas added") { serverProducts().map { it.dataHash }.sorted() == listOf("", PANO_1, PANO_2, PANO_3).sorted() }
        assertEquals(serverProducts().map { it.id }, content.mItems.map { it.id })
    }

    @Test
    fun aTypedUrlOrIdListAddsThem() {
        dropPano2()
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        val addRequest = nextRequest(content)
        val addPano = launch(addRequest, AddPanoActivity::class.java)
        tap(addPano.findViewById(R.id.url_layout))
        val urlRequest = nextRequest(addPano)
        val url = launch(urlRequest, AddPanoUrlActivity::class.java)
        // the one-time clipboard hint comes first
        assertEquals(url.getString(R.string.clipboard_prompt_title), latestDialog().title())
        latestDialog().confirm()

        url.findViewById<EditText>(R.id.url_edit).setText("${Constants.URL_PANO(PANO_3)}，$PANO_2")
        tap(url.findViewById(R.id.add_btn))
        deliver(addPano, urlRequest, url)
        deliver(content, addRequest, addPano)

        waitUntil("the panoramas added") { serverProducts().map { it.dataHash }.sorted() == listOf("", PANO_1, PANO_2, PANO_3).sorted() }
    }

    @Test
    fun panoLinksCopiedElsewhereAreOfferedOnReturn() {
        val content = startContent()
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "看看这个 ${Constants.URL_PANO(PANO_3)}"))
        content.onWindowFocusChanged(true)
        idle()

        assertEquals(content.getString(R.string.product_content_dialog_check_clipboard_pano), latestDialog().title())
        assertEquals("", getClipboardText(app))
        latestDialog().confirm()
        waitUntil("the panorama added") { serverProducts().map { it.dataHash } == listOf(PANO_1, "", PANO_2, PANO_3) }
    }

    @Test
    fun aPanoAlreadyInTheRoomIsAddedAgainOnlyAfterAsking() {
        val content = startContent()
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "$PANO_1,$PANO_3"))
        content.onWindowFocusChanged(true)
        idle()
        latestDialog().confirm()

        // the new one is added at once, the one already there waits for an answer
        waitUntil("the new panorama added") { serverProducts().map { it.dataHash } == listOf(PANO_1, "", PANO_2, PANO_3) }
        assertEquals(content.getString(R.string.product_content_dialog_repeat_pano_message), latestDialog().title())
        latestDialog().confirm()
        waitUntil("the panorama added again") { serverProducts().count { it.dataHash == PANO_1 } == 2 }
    }

    @Test
    fun aBlankOrNonPanoQrCodeIsRefused() {
        val addPano = startAddPano()

        pickImage(addPano, qrPng(null))
        waitUntil("the blank picture read") { latestDialog().texts().contains(addPano.getString(R.string.add_pano_no_valid_qr_code)) }

        pickImage(addPano, qrPng("https://example.com/hello"))
        waitUntil("the other code read") { ShadowToast.getTextOfLatestToast() == addPano.getString(R.string.add_pano_url_not_720yun) }
        assertFalse(addPano.isFinishing)
    }

    @Test
    fun aBlankOrMalformedUrlIsRefused() {
        val url = startAddPanoUrl()
        tap(url.findViewById(R.id.add_btn))
        assertEquals(url.getString(R.string.add_pano_url_dialog_empty_title), latestDialog().title())
        latestDialog().confirm()

        url.findViewById<EditText>(R.id.url_edit).setText("${Constants.URL_PANO("abc")},https://example.com/x")
        tap(url.findViewById(R.id.add_btn))
        assertEquals(url.getString(R.string.add_pano_url_dialog_url_error_title), latestDialog().title())
        assertFalse(url.isFinishing)
    }

    @Test
    fun deniedPermissionsAreExplained() {
        val addPano = startAddPano()
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        addPano.onRequestPermissionsResult(AddPanoActivity.PERMISSIONS_CAMERA, arrayOf(Manifest.permission.CAMERA), denied)
        assertTrue(latestDialog().texts().contains(addPano.getString(R.string.add_pano_permission_camera_text)))
        addPano.onRequestPermissionsResult(AddPanoActivity.PERMISSIONS_READ, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), denied)
        assertTrue(latestDialog().texts().contains(addPano.getString(R.string.add_pano_permission_read_text)))
    }

    private fun startAddPano(): AddPanoActivity {
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        return launch(nextRequest(content), AddPanoActivity::class.java)
    }

    private fun startAddPanoUrl(): AddPanoUrlActivity {
        val addPano = startAddPano()
        tap(addPano.findViewById(R.id.url_layout))
        val url = launch(nextRequest(addPano), AddPanoUrlActivity::class.java)
        latestDialog().confirm()
        return url
    }

    private fun clipboard() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** Taps "album", and the system picker hands back one picture, as a content Uri. */
    private fun pickImage(addPano: AddPanoActivity, png: ByteArray) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(addPano.findViewById(R.id.album_text))
        val pick = nextRequest(addPano)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/media/${png.contentHashCode()}")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(addPano).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** A picture of a QR code holding text, or a white picture when text is null. */
    private fun qrPng(text: String?): ByteArray {
        val size = 240
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        for (x in 0 until size) for (y in 0 until size) {
            image.setRGB(x, y, if (matrix?.get(x, y) == true) 0x000000 else 0xFFFFFF)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
