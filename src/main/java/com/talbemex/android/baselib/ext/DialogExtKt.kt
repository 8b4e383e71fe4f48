/*
 * Extension functions on Context that configure a BaseDialog through its chained setters (title,
 * message, button texts, an optional custom view and click callbacks) and, in all but one case,
 * show it at once. Button labels default to string resources read from the receiving Context on
 * each call. Variants that return the dialog let the caller close it later, while
 * createOneActionDialog returns it unshown, so the caller must call show() itself.
 */
package com.talbemex.android.baselib.ext

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import com.talbemex.android.baselib.R
import com.talbemex.android.baselib.widget.BaseDialog

/**
 * 扩展Context
 */
fun Context.showTwoActionDialog(
    title: String = "",
    message: String = "",
    negativeText: String = this.getString(R.string.text_cancel),
    positiveText: String = this.getString(R.string.text_confirm),
    onCancelListener: () -> Unit = {},
    onConfirmListener: () -> Unit = {}
) {
    // Each setter returns the same BaseDialog, so one chain sets it up and show() ends it. Nothing
    // is returned, so the caller has no handle to dismiss this dialog from code. The caller's
    // callbacks are wrapped in new lambdas and run only when the matching button is pressed.
    BaseDialog(this)
        .title(title)
        .message(message)
        .cancelText(negativeText)
        .confirmText(positiveText)
        .onCancelListener {
            onCancelListener()
        }
        .onConfirmListener {
            onConfirmListener()
        }
        .show()

}


/**
 * customView has no default, so it must always be passed. Callers that also rely on the listener
 * defaults pass it by name, as showEditTextDialog does.
 */
fun Context.showTwoActionCustomDialog(
    title: String = "",
    message: String = "",
    negativeText: String = this.getString(R.string.text_cancel),
    positiveText: String = this.getString(R.string.text_confirm),
    customView: View,
    onCancelListener: () -> Unit = {},
    onConfirmListener: () -> Unit = {}
) {
    BaseDialog(this)
        .title(title)
        .message(message)
        .cancelText(negativeText)
        .confirmText(positiveText)
        .customView(customView)
        .onCancelListener {
            onCancelListener()
        }
        .onConfirmListener {
            onConfirmListener()
        }
        .show()
}

fun Context.showOneActionDialog(
    title: String = "",
    message: String = "",
    positiveText: String = this.getString(R.string.text_i_know),
    onConfirmListener: () -> Unit = {}
) {
    BaseDialog(this)
        .title(title)
        .message(message)
        .confirmText(positiveText)
        .onConfirmListener {
            onConfirmListener()
        }
        .show()
}

fun Context.showOneActionCustomDialog(
    title: String = "",
    message: String = "",
    customView: View,
    positiveText: String = this.getString(R.string.text_i_know),
    onConfirmListener: () -> Unit = {},
) {
    BaseDialog(this)
        .title(title)
        .message(message)
        .confirmText(positiveText)
        .customView(customView)
        .onConfirmListener {
            onConfirmListener()
        }
        .show()
}

/**
 * show() is not called here. The dialog is returned already configured, and the caller decides
 * when to show it. The return type is Dialog, so the caller sees only Dialog methods and not the
 * BaseDialog setters.
 */
fun Context.createOneActionDialog(
    title: String = "",
    message: String = "",
    positiveText: String = this.getString(R.string.text_i_know),
    onConfirmListener: () -> Unit = {}
): Dialog = BaseDialog(this)
    .title(title)
    .message(message)
    .confirmText(positiveText)
    .onConfirmListener {
        onConfirmListener()
    }

fun Context.showOneActionAddRoomCustomDialog(
    title: String = "",
    message: String = "",
    customView: View,
    positiveText: String = this.getString(R.string.text_i_know),
    onConfirmListener: () -> Unit = {},
): BaseDialog {
    // The dialog is kept in a variable because the chain ends in show(), and that result is not
    // used. Returning this reference lets the caller dismiss the dialog once it is on screen.
    val dialog = BaseDialog(this)
    dialog.title(title)
        .message(message)
        .confirmText(positiveText)
        .customView(customView)
        .onConfirmListener {
            onConfirmListener()
        }
        .show()
    return dialog
}

fun Context.showNoActionCustomDialog(
    title: String = "",
    message: String = "",
    customView: View,
): BaseDialog {
    val dialog = BaseDialog(this)
    // A tap outside the dialog closes it. No button listener is set, so besides this tap the
    // returned reference is the caller's way to close it.
    dialog.setCanceledOnTouchOutside(true)
    dialog.title(title)
        .message(message)
        .confirmText("")
        .customView(customView)
        .show()
    return dialog
}

fun Context.showOneActionCustomDialogToDismiss(
    title: String = "",
    message: String = "",
    customView: View,
    positiveText: String = this.getString(R.string.text_i_know),
    onConfirmListener: () -> Unit = {},
) {
    val dialog = BaseDialog(this)
    // This differs from showOneActionCustomDialog only in this line. Here a tap outside also
    // closes the dialog.
    dialog.setCanceledOnTouchOutside(true)
    dialog.title(title)
        .message(message)
        .confirmText(positiveText)
        .customView(customView)
        .onConfirmListener {
            onConfirmListener()
        }
        .show()
}

/**
 * 输入框对话框，确认时把输入的文字交给okClick
 */
fun Context.showEditTextDialog(title: String, hint: String, okClick: (String) -> Unit) {
    val editText = EditText(this)
    editText.hint = hint
    // The trailing lambda binds to the last parameter, onConfirmListener, so the text is read only
    // when confirm is pressed. For example, typing "abc" and then confirming calls okClick("abc").
    // Cancel keeps the empty default, so okClick is not called.
    showTwoActionCustomDialog(title, customView = editText) { okClick(editText.text.toString()) }
}
