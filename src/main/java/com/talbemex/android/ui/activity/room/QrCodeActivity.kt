/*
 * Scans a QR code, either live through the camera view or from one image picked from the album,
 * and returns the text to the caller. The camera starts only once the camera permission is held.
 * Both paths end in onScanQRCodeSuccess, which sets RESULT_OK with the text and finishes the
 * screen. A blank result only shows a tip. Permission answers go through EasyPermissions, which
 * calls back onPermissionsGranted or onPermissionsDenied with the request code that was used.
 */
package com.talbemex.android.ui.activity.room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import pub.devrel.easypermissions.EasyPermissions

class QrCodeActivity : BaseActivity(), QRCodeView.Delegate,
    EasyPermissions.PermissionCallbacks {

    /**
     * REQUEST_CODE_CHOOSE_IMAGE and PERMISSIONS_CAMERA are both 1. They do not collide, because
     * one is matched only in onActivityResult and the other only in the permission callbacks.
     */
    companion object {
        const val REQUEST_CODE_CHOOSE_IMAGE = 0x01
        const val PERMISSIONS_CAMERA = 1
        const val PERMISSIONS_READ = 2
    }

    override fun getUi(): Int {
        return R.layout.activity_qr_code
    }

    override fun getPageName(): String {
        return getString(R.string.qr_code_name)
    }

    override fun initData() {
        // The delegate must be set before scanning starts, so that camera and album results reach
        // onScanQRCodeSuccess.
        findViewById<ZXingView>(R.id.zxing_view)?.setDelegate(this)
        // Below API 23, permissions are granted at install, so the camera starts without a runtime
        // check.
        if (Build.VERSION.SDK_INT < 23) {
            findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
            findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
        } else {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
                findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
            } else {
                // If the user grants the permission, onPermissionsGranted starts the camera; if
                // not, onPermissionsDenied shows the same rationale text as a tip.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.qc_code_permission_camera_text),
                    PERMISSIONS_CAMERA,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.close_img)?.onClick {
            finish()
        }

        findViewById<TextView>(R.id.album_text)?.onClick {
            if (Build.VERSION.SDK_INT < 23) {
                startAlbum()
            } else {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    startAlbum()
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.qr_code_permission_read_text),
                        PERMISSIONS_READ,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            }
        }
    }

    /**
     * Opens a picker limited to one image; the chosen path comes back in onActivityResult under
     * REQUEST_CODE_CHOOSE_IMAGE.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other result code is ignored, and the screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE_IMAGE -> {
                    data?.let {
                        // With maxSelectable(1), at most one path is returned, so the first entry
                        // is the chosen image.
                        val path = Matisse.obtainPathResult(it)[0]
                        // A decoded image is reported through the same delegate callback as a
                        // camera scan.
                        findViewById<ZXingView>(R.id.zxing_view)?.decodeQRCode(path)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which uses this activity to call back
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PERMISSIONS_CAMERA -> {
                showFailedTip(getString(R.string.qc_code_permission_camera_text))
            }
            PERMISSIONS_READ -> {
                showFailedTip(getString(R.string.qr_code_permission_read_text))
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PERMISSIONS_CAMERA -> {
                findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
                findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
            }
            PERMISSIONS_READ -> {
                startAlbum()
            }
        }
    }

    /**
     * This restarts scanning each time the screen becomes visible again after onStop has stopped
     * the camera; it is skipped while the permission is missing.
     */
    override fun onStart() {
        super.onStart()
        // 权限检测 启动相机扫描二维码
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            findViewById<ZXingView>(R.id.zxing_view)?.startCamera()
            findViewById<ZXingView>(R.id.zxing_view)?.startSpotAndShowRect()
        }
    }

    override fun onStop() {
        // The camera is stopped before super.onStop so it is not held while the screen is hidden.
        findViewById<ZXingView>(R.id.zxing_view)?.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxing_view)?.onDestroy()
        super.onDestroy()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (result.isNullOrBlank()) {
            showFailedTip(getString(R.string.qr_code_no_valid_qr_code))
        } else {
            val intent = Intent()
            // The caller reads the scanned text from the "qr_code_result" extra when the result
            // code is RESULT_OK.
            intent.putExtra("qr_code_result", result)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }
}
