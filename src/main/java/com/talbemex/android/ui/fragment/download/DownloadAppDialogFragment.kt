/*
 * Downloads an APK from the address stored in the arguments into a fixed folder on external
 * storage with PRDownloader, showing the percentage in the dialog's progress bar and text. When
 * the download finishes, the dialog dismisses itself and hands the file to the system package
 * installer. On Android 8.0 and later without permission to install unknown apps, it opens that
 * settings screen instead of installing. On a download error it shows a tip, dismisses itself and
 * calls the error callback. onResume fixes the dialog's size and makes it impossible to cancel.
 */
package com.talbemex.android.ui.fragment.download

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.os.bundleOf

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseDialogFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File

/**
 * 下载新版本
 */
class DownloadAppDialogFragment() : BaseDialogFragment() {

    // The address goes into the arguments, so a dialog the system re-creates still has it; the
    // listener can't, and a re-created dialog has none.
    constructor(apkUrl: String, onErrorListener: () -> Unit) : this() {
        arguments = bundleOf("key_apk_url" to apkUrl)
        this.onErrorListener = onErrorListener
    }

    /**
     * Read again on each access; requireArguments() throws if no arguments were set, and !! throws
     * if the address key is missing.
     */
    private val apkUrl get() = requireArguments().getString("key_apk_url")!!
    private var onErrorListener: () -> Unit = {}

    val APK_NAME = "talbemex.apk"
    /**
     * The trailing slash matters because the install path is built by plain concatenation, giving
     * ".../talbemex/Download/talbemex.apk".
     */
    val APK_PATH = Environment.getExternalStorageDirectory().toString() + "/talbemex/Download/"

    override fun getUi(): Int
        = R.layout.fragment_download_app

    private var downloadApk = ""

    override fun loadData() {
        download()
    }

    private fun download() {
        PRDownloader.download(apkUrl, APK_PATH, APK_NAME)
                .build()
                .setOnStartOrResumeListener {

                }
                .setOnPauseListener {

                }
                .setOnCancelListener {

                }
                .setOnProgressListener { progress ->
                    val percent = progress.currentBytes * 100 / progress.totalBytes
                    // Multiplying before dividing keeps integer precision: 1,500 of 2,000 bytes
                    // gives 150,000 / 2,000 = 75, while dividing first would give 0.
                    view!!.findViewById<ProgressBar>(R.id.progress_bar).progress = percent.toInt()
                    // The percent is formatted as a Long into the string resource, and a literal
                    // "%" is appended after formatting.
                    view!!.findViewById<TextView>(R.id.progress_text).text = String.format(getString(R.string.download_app_progress_text), percent) + "%"
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The dialog closes before the installer starts, so it does not stay over
                        // the installer screen.
                        dismiss()
                        installApk(APK_PATH + APK_NAME)
                    }

                    override fun onError(error: com.downloader.Error) {
                        mContext.showFailedTip(getString(R.string.download_app_download_error_text))
                        dismiss()
                        onErrorListener()
                    }
                })
    }

    /**安装*/
    private fun installApk(path: String) {
        downloadApk = path
        if (Build.VERSION.SDK_INT >= 26) {
            if (mContext.packageManager.canRequestPackageInstalls()) {
                installApk2(path)
            } else {
                // 注意：这个是8.0新API
                mContext.showFailedTip("请先开启安装未知应用权限")
                val uri = Uri.parse("package:" + mContext.packageName)
                // This opens the per-app "install unknown apps" settings screen; the installer is
                // not started, and the dialog then closes.
                startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 1)
                dismiss()
            }
        } else {
            installApk2(path)
        }
    }

    private fun installApk2(downloadApk: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(downloadApk)
        if (Build.VERSION.SDK_INT >= 24) {
            val uriForFile = FileProvider.getUriForFile(mContext, (mContext.packageName) + ".fileprovider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        } else {
            // Before API 24 a plain file URI is used, with NEW_TASK so the installer runs in its
            // own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        mContext.startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Fixes the window at 270 by 158 dp.
        dialog?.window?.setLayout(QMUIDisplayHelper.dp2px(context, 270), QMUIDisplayHelper.dp2px(context, 158))
        // 设置点击外部不能取消
        dialog?.setCanceledOnTouchOutside(false)
        //dialog取消
        dialog?.setCancelable(false)
        //Fragment
        isCancelable = false
    }


}
