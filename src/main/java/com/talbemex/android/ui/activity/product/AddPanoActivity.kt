/*
 * Lets the user pick panoramas in four ways and returns the chosen ids to the caller as the
 * "add_pano_pids" extra with RESULT_OK. The four ways are a live QR scan, decoding a QR code from
 * one album image, or handing off to the URL entry or example screens. A live scan and an album
 * decode both end in onScanQRCodeSuccess. Results from the child screens arrive in
 * onActivityResult. Camera and storage access are checked before use, and a missing permission is
 * requested first; the matching action continues in onRequestPermissionsResult once it is granted.
 * The camera follows the lifecycle: it starts in onStart, stops in onStop and is released in
 * onDestroy.
 */
package com.talbemex.android.ui.activity.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.ext.checkYunPano
import com.qmuiteam.qmui.kotlin.onClick
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import org.jetbrains.anko.internals.AnkoInternals

/**
 * The activity registers itself as the scanner's delegate, so scan outcomes come back through the
 * interface methods at the end of the class.
 */
class AddPanoActivity : BaseActivity(), QRCodeView.Delegate {

    /**
     * Request codes and permission codes share the value 1. They arrive in separate callbacks,
     * onActivityResult and onRequestPermissionsResult, so they do not collide.
     */
    companion object {
        const val REQUEST_CODE_CHOOSE_IMAGE = 1
        const val REQUEST_CODE_ADD_PANO_URL = 2
        const val REQUEST_CODE_ADD_PANO_EXAMPLE = 3
        const val PERMISSIONS_CAMERA = 1
        const val PERMISSIONS_READ = 2
    }

    override fun getUi(): Int {
        return R.layout.activity_add_pano
    }

    override fun getPageName(): String {
        return getString(R.string.add_pano_name)
    }

    /**
     * Scanning starts here only when camera permission is already held. Otherwise it waits for a
     * grant in onRequestPermissionsResult.
     */
    override fun initData() {
        findViewById<ZXingView>(R.id.zxing_view)?.setDelegate(this)

        if (hasPermissions(arrayOf(Manifest.permission.CAMERA))) {
            findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
            findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
        } else {
            requestPermission(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_CAMERA)
        }
    }

    override fun initListener() {
        findViewById<TopbarView>(R.id.top_bar_layout)?.setBackClickListener {
            finish()
        }

        // The album opens only with read permission. Without it, the picker opens later from the
        // PERMISSIONS_READ grant branch.
        findViewById<TextView>(R.id.album_text)?.onClick {
            if (hasPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                )
            ) {
                startAlbum()
            } else {
                requestPermission(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSIONS_READ
                )
            }
        }

        // The URL screen's ids come back in onActivityResult under REQUEST_CODE_ADD_PANO_URL and
        // are passed straight to the caller.
        findViewById<ConstraintLayout>(R.id.url_layout)?.onClick {
            AnkoInternals.internalStartActivityForResult(
                this@AddPanoActivity,
                AddPanoUrlActivity::class.java,
                REQUEST_CODE_ADD_PANO_URL,
                arrayOf()
            )
        }

        findViewById<ConstraintLayout>(R.id.example_layout)?.onClick {
            AnkoInternals.internalStartActivityForResult(
                this@AddPanoActivity,
                AddPanoExampleActivity::class.java,
                REQUEST_CODE_ADD_PANO_EXAMPLE,
                arrayOf()
            )
        }
    }

    /**
     * The picker is limited to one image, so the result handler reads only the first path.
     */
    private fun startAlbum() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .theme(R.style.Matisse_Dracula)
            .forResult(REQUEST_CODE_CHOOSE_IMAGE)
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled picker, is ignored and this screen
     * stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE_IMAGE -> data?.let {
                    // Decoding a stored image reports through onScanQRCodeSuccess, just like a
                    // live scan, so both paths share one validation.
                    findViewById<ZXingView>(R.id.zxing_view)?.decodeQRCode(
                        Matisse.obtainPathResult(data)[0]
                    );
                }

                REQUEST_CODE_ADD_PANO_URL -> {
                    data?.let {
                        // The !! throws if the URL screen returns OK without this extra.
                        val pids = data.getStringExtra("add_pano_pids")!!
                        finishAndSetResult(pids)
                    }
                }

                REQUEST_CODE_ADD_PANO_EXAMPLE -> {
                    data?.let {
                        // Both extras are forwarded as they are, even if null, along with a flag
                        // that marks the result as coming from the examples.
                        val demoPanosIds =
                            data.getStringExtra("add_demo_panos_ids")
                        val pids = data.getStringExtra("add_pano_pids")
                        val intent = Intent()
                        intent.putExtra("add_pano_pids", pids)
                        intent.putExtra("add_demo_panos_ids", demoPanosIds)
                        intent.putExtra("add_is_from_demo_panos", true)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted permission request delivers no results
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                PERMISSIONS_CAMERA -> {
                    findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
                    findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
                }

                PERMISSIONS_READ -> {
                    startAlbum()
                }
            }
        } else {
            when (requestCode) {
                PERMISSIONS_CAMERA -> {
                    val message = getString(R.string.add_pano_permission_camera_text)
                    showFailedTip(message)
                }

                PERMISSIONS_READ -> {
                    val message = getString(R.string.add_pano_permission_read_text)
                    showFailedTip(message)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStop stops the camera, so returning from the album or a child screen restarts it here
        // when permission is still held.
        if (hasPermissions(arrayOf(Manifest.permission.CAMERA))) {
            findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
            findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
        }
    }

    override fun onStop() {
        // The camera is stopped before super.onStop() runs.
        findViewById<ZXingView>(R.id.zxing_view)?.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxing_view)?.onDestroy()
        super.onDestroy()
    }

    /**
     * A null or blank result, from a live scan or an image decode, shows the failure tip. A
     * non-blank result whose checkYunPano() value is blank shows a short toast and the activity
     * stays open. Otherwise that value becomes the returned id.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        if (result == null || result.isBlank()) {
            val message = getString(R.string.add_pano_no_valid_qr_code)
            showFailedTip(message)
        } else {
            val qrPid = result.checkYunPano()
            if (qrPid.isBlank()) {
                val message = getString(R.string.add_pano_url_not_720yun)
                val toast: Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                toast.show()
            } else {
                finishAndSetResult(qrPid)
            }
        }
    }

    /**
     * This is the shared exit for the scan and URL paths. Only "add_pano_pids" is set, without the
     * flag used by the example path.
     */
    private fun finishAndSetResult(pids: String) {
        val intent = Intent()
        intent.putExtra("add_pano_pids", pids)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Brightness changes and camera-open errors are received but not handled.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
    }
}
