/*
 * Shows QMUI tip dialogs: a loading tip that the caller gets back and must show and dismiss
 * itself, and success or failure tips that appear at once and close on their own. The self-closing
 * tips sleep on a background thread, dismiss, then post the caller's listener to the main looper,
 * so the listener runs on the UI thread after dismissal.
 */
package com.talbemex.android.baselib.ext

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

private const val SHOW_TIME = 2000L

fun Context.createLoadingTip(message: String = ""): QMUITipDialog {
    return QMUITipDialog.Builder(this)
        .setTipWord(message)
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .create().apply {
            // Back press cannot close the loading tip; only the caller's dismiss removes it.
            setCancelable(false)
        }
}

fun Context.showFailedTip(message: String, onDismissListener: () -> Unit = {}) {
    val tipDialog = QMUITipDialog.Builder(this)
        .setTipWord(message)
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
        .create()

    tipDialog.show()

    // The tip stays for SHOW_TIME (2 s), then the listener runs on the main thread.
    Thread(Runnable {
        try {
            Thread.sleep(SHOW_TIME)
            tipDialog.dismiss()
            Handler(Looper.getMainLooper()).post { onDismissListener() }
        } catch (e: InterruptedException) {
            // If the wait is interrupted, the dialog stays open and the listener never runs.
            e.printStackTrace()
        }
    }).start()
}

fun Context.showSuccessTip(message: String, onDismissListener: () -> Unit = {}) {
    val tipDialog = QMUITipDialog.Builder(this)
        .setTipWord(message)
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
        .create()

    tipDialog.show()

    Thread(Runnable {
        try {
            Thread.sleep(SHOW_TIME)
            tipDialog.dismiss()
            Handler(Looper.getMainLooper()).post { onDismissListener() }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }).start()
}
