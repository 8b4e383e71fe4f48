/*
 * Shows the title and description of an update described by a CheckForUpdateResult passed in
 * through newInstance. When upgradeType is 1, the cancel button and divider are hidden and the
 * back key does nothing, so the only way out is to update. Pressing update first checks, on
 * Android 8.0 and later, that the app may install unknown apps. It then checks the storage
 * permissions and requests them if they are missing. Once both hold, this dialog dismisses itself
 * and opens DownloadAppDialogFragment with the update's url. Touching outside never cancels it.
 */
package com.talbemex.android.ui.fragment.download

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseDialogFragment
import com.talbemex.android.bean.CheckForUpdateResult
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 新版本更新提示
 */
class NewVersionDialogFragment : BaseDialogFragment() {

    /**
     * Set in initData; initView, initListener and the permission handler read it, so initData must
     * have run before them.
     */
    private lateinit var mUpdateResult: CheckForUpdateResult

    override fun getUi(): Int
        = R.layout.fragment_new_version

    companion object {

        const val PERMISSIONS_DOWNLOAD_REQUEST_CODE = 1

        fun newInstance(checkForUpdateResult: CheckForUpdateResult): NewVersionDialogFragment {
            val fragment = NewVersionDialogFragment()
            val args = Bundle()
            // The result is stored as a Serializable in the arguments, so it survives the fragment
            // being re-created.
            args.putSerializable("key_update_result", checkForUpdateResult)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // Throws if the fragment was created without arguments, that is, not through newInstance.
        mUpdateResult = arguments!!.getSerializable("key_update_result") as CheckForUpdateResult
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_tv)?.text = mUpdateResult.title
        view!!.findViewById<TextView>(R.id.content_tv)?.text = mUpdateResult.desc
        // upgradeType 1 is the forced case: the cancel button is hidden; any other value shows it.
        view!!.findViewById<TextView>(R.id.cancel_tv).visibility = if (mUpdateResult.upgradeType == 1) View.GONE else View.VISIBLE
        view!!.findViewById<View>(R.id.divider_view)?.visibility = if (mUpdateResult.upgradeType == 1) View.GONE else View.VISIBLE

    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.cancel_tv)?.setOnClickListener {
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.update_iv)?.setOnClickListener {
            // If the permission is missing on 8.0 and later, only a toast appears and the settings
            // screen opens; nothing downloads until update is pressed again.
            if (Build.VERSION.SDK_INT >= 26) {
                if (mContext.packageManager.canRequestPackageInstalls()) {
                    download(mUpdateResult.url)
                } else {
                    Toast.makeText(mContext, "请先开启安装未知应用权限", Toast.LENGTH_SHORT).show()
                    val uri = Uri.parse("package:" + mContext.packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                    startActivityForResult(intent, 1)
                }
            } else {
                download(mUpdateResult.url)
            }
        }

        // 屏蔽强制更新下的返回键
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && mUpdateResult.upgradeType != 1) {
                dismiss()
            }
            // Returning true for every key stops the dialog's default back handling, so for
            // upgradeType 1 the back key has no effect at all.
            true
        }
    }

    private fun download(url: String) {
        // Both read and write storage permissions must already be granted before the download
        // dialog opens.
        if (mActivity.hasPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            showDownLoadDialog(url)
        } else {
            // The request uses PERMISSIONS_DOWNLOAD_REQUEST_CODE, which the handler below checks
            // for before acting.
            requestPermission(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_DOWNLOAD_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_DOWNLOAD_REQUEST_CODE) {
            // 请求被中断时结果数组为空
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                showDownLoadDialog(mUpdateResult.url)
            } else {
                mContext.showFailedTip(getString(R.string.new_ver_dialog_permission_download_text))
            }
        }
    }

    private fun showDownLoadDialog(url: String) {
        // This dialog closes first; if fragmentManager is null, no download dialog is shown.
        dismiss()
        fragmentManager?.let {
            // The error callback is empty, so a failed download leaves only the download dialog's
            // own tip.
            val downloadDialog = DownloadAppDialogFragment(url) {

            }
            downloadDialog.show(it, "tag_download_app_dialog")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //设置背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // 设置宽高
        val width = QMUIDisplayHelper.dpToPx(250)
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // 设置点击外部不能取消
        dialog?.setCanceledOnTouchOutside(false)
        //dialog取消
        dialog?.setCancelable(false)
        //Fragment
        isCancelable = false
    }

}
