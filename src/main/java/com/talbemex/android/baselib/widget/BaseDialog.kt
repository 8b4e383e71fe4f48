/*
 * Shows a confirmation dialog built from one fixed layout, which the user can close only through
 * its buttons or code. Chained setters fill in the title, message, button labels, click callbacks
 * and an optional custom view, and each setter returns the same dialog. The layout is attached at
 * construction, so the setters work before the dialog is shown. show() then hides every blank text
 * and the divider that goes with it, based on the text present at that moment. For this reason,
 * the setters should run before show().
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.talbemex.android.baselib.R
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.dip

class BaseDialog(context: Context) : AppCompatDialog(context, R.style.BaseDialog) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Setting the content here, rather than in onCreate, lets findViewById in the setters find
        // the views right after construction.
        setContentView(R.layout.layout_base_dialog)
        // Back press and touches outside are both ignored, so the buttons or a call to dismiss()
        // are the ways to close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width is the screen width minus 40dp, for example 1080px minus 120px at density 3,
        // which gives 960px. The height follows the content.
        window?.setLayout(
            QMUIDisplayHelper.getScreenWidth(context) - context.dip(40),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 设置标题
     * @param text String
     */
    fun title(text: String): BaseDialog {
        findViewById<TextView>(R.id.title_text)?.text = text
        return this
    }

    /**
     * 设置消息
     * @param text String
     */
    fun message(text: String): BaseDialog {
        findViewById<TextView>(R.id.subtitle_text)?.text = text
        return this
    }

    /**
     * 设置取消按钮文字
     * @param text String
     */
    fun cancelText(text: String): BaseDialog {
        findViewById<TextView>(R.id.cancel_text)?.text = text
        return this
    }

    /**
     * 设置确定按钮文字
     * @param text String
     */
    fun confirmText(text: String): BaseDialog {
        findViewById<TextView>(R.id.confirm_text)?.text = text
        return this
    }

    /**
     * 取消按钮点击回调
     * @param onCancelListener Function0<Unit>
     * @return BaseDialog
     */
    fun onCancelListener(onCancelListener: () -> Unit = {}): BaseDialog {
        // When tapped, the button dismisses the dialog if it is showing and then runs the
        // callback. With the default empty lambda, it only dismisses.
        findViewById<TextView>(R.id.cancel_text)?.onClick {
            if (this.isShowing) {
                this.dismiss()
            }
            onCancelListener()
        }
        return this
    }

    /**
     * 确定按钮点击回调
     * @param onConfirmListener Function0<Unit>
     * @return BaseDialog
     */
    fun onConfirmListener(onConfirmListener: () -> Unit = {}): BaseDialog {
        // This behaves like the cancel button: it dismisses first if showing, then calls the
        // confirm callback.
        findViewById<TextView>(R.id.confirm_text)?.onClick {
            if (this.isShowing) {
                this.dismiss()
            }
            onConfirmListener()
        }
        return this
    }

    /**
     * 额外的自定义View
     * @param view View
     * @return BaseDialog
     */
    fun customView(view: View): BaseDialog {
        // Any earlier custom view is cleared first, so repeated calls leave only the latest view,
        // matched to the container width.
        findViewById<FrameLayout>(R.id.custom_view)?.removeAllViews()
        findViewById<FrameLayout>(R.id.custom_view)?.addView(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return this
    }

    /**
     * Visibility is recomputed on every call, so texts set after an earlier show() take effect the
     * next time.
     */
    override fun show() {
        if (this@BaseDialog.isShowing) {
            this@BaseDialog.dismiss()
        }
        findViewById<TextView>(R.id.title_text)?.visibility = if (findViewById<TextView>(R.id.title_text)!!.text.isNullOrBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.subtitle_text)?.visibility = if (findViewById<TextView>(R.id.subtitle_text)!!.text.isNullOrBlank()) View.GONE else View.VISIBLE
        // The divider under the header stays visible if either the title or the message has text.
        findViewById<View>(R.id.divider_view)?.visibility = if (findViewById<TextView>(R.id.title_text)!!.text.isNullOrBlank() && findViewById<TextView>(R.id.subtitle_text)!!.text.isNullOrBlank()) View.GONE else View.VISIBLE
        if (findViewById<TextView>(R.id.cancel_text)!!.text.isNullOrBlank()) {
            // 如果取消按钮没有文字，把取消按钮与分割线隐藏掉
            findViewById<TextView>(R.id.cancel_text)?.visibility = View.GONE
            findViewById<View>(R.id.btn_divider_view)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cancel_text)?.visibility = View.VISIBLE
            findViewById<View>(R.id.btn_divider_view)?.visibility = View.VISIBLE
        }
        // The whole bottom bar is hidden only when the cancel text is blank and the confirm text
        // is exactly empty. A confirm label of spaces keeps the bar visible.
        if (findViewById<TextView>(R.id.cancel_text)!!.text.isNullOrBlank() && findViewById<TextView>(R.id.confirm_text)!!.text == "") {
            findViewById<TextView>(R.id.cancel_text)?.visibility = View.GONE
            findViewById<TextView>(R.id.confirm_text)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom)?.visibility = View.GONE
            findViewById<View>(R.id.btn_divider_view)?.visibility = View.GONE
        }
        super.show()
    }
}
