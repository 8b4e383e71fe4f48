/*
 * Bottom-sheet dialog with an editable title and content and a container of equal-weight items
 * added at runtime. init sets the layout, so addItem and the setters can run before the dialog is
 * shown. onCreate then stretches the window to full screen height and wires the clear, focus and
 * close listeners. Each addItem inflates an item, stores the caller's tag on it and sends its
 * clicks to mOnItemClickListener. The red-point, icon and text methods find items by their child
 * index in ly_content.
 */
package com.talbemex.android.widget.share

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talbemex.android.baselib.R
import com.talbemex.android.baselib.widget.EditView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class ShareGridBottomSheet(context: Context) : BottomSheetDialog(context, R.style.ShareGridBottomSheet) {

    var mOnShareClickListener: OnShareClickListener? = null

    /**
     * This listener receives clicks from every item added by addItem; while it is null, clicks do
     * nothing.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    init {
        setContentView(R.layout.layout_share_bottom_sheet_grid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width matches the parent and the height is the full screen height from
        // QMUIDisplayHelper.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.getScreenHeight(context))
        initListener()
    }

    /**
     * Returns this so calls can be chained, for example setOnItemClickListener(l).addItem(...).
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener): ShareGridBottomSheet {
        mOnItemClickListener = onItemClickListener
        return this
    }

    fun setOnShareClickListener(onShareClickListener: OnShareClickListener): ShareGridBottomSheet {
        mOnShareClickListener = onShareClickListener
        return this
    }

    /**
     * Each call appends one item. The tag is stored on the view, so the listener can tell items
     * apart through itemView.tag.
     */
    fun addItem(imageRes: Int, text: CharSequence, tag: Any): ShareGridBottomSheet {
        val view = View.inflate(context, R.layout.item_bottom_sheet_grid, null)
        val img = view.findViewById<ImageView>(R.id.img)
        img.setImageResource(imageRes)
        val textView = view.findViewById<TextView>(R.id.text)
        textView.text = text
        view.tag = tag
        view.onClick {
            // The listener is read at click time, so it may be set after the items are added.
            mOnItemClickListener?.onClick(this, view)
        }
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every item gets weight 1, so the LinearLayout shares its space equally among them.
        layoutParams.weight = 1f
        // The !! throws if the layout has no ly_content.
        findViewById<LinearLayout>(R.id.ly_content)!!.addView(view, layoutParams)
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String): ShareGridBottomSheet {
        // If title_edit is absent, this call does nothing.
        findViewById<EditView>(R.id.title_edit)?.setText(title)
        return this
    }

    /**
     * 获取标题
     */
    val title: String get() {
        // If title_edit is absent, ?.text yields null, and toString() turns it into the string
        // "null".
        return findViewById<EditView>(R.id.title_edit)?.text.toString()
    }

    /**
     * 设置内容
     */
    fun setContent(content: String): ShareGridBottomSheet {
        findViewById<AppCompatEditText>(R.id.content_edit)?.setText(content)
        return this
    }

    /**
     * 获取内容
     */
    val content: String get() {
        // The same null case applies here: a missing content_edit gives the string "null".
        return findViewById<AppCompatEditText>(R.id.content_edit)?.text.toString()
    }

    /**
     * 创建一个新的Item视图
     */
    val itemView: View get() {
        // Each read inflates a fresh view. It is not added to the sheet and has no click handler
        // or tag.
        return View.inflate(context, R.layout.item_bottom_sheet_grid, null)
    }

    /**
     * 初始化监听事件
     */
    fun initListener() {
        findViewById<ImageView>(R.id.iv_clear)?.onClick {
            // Only the content is cleared; the title keeps its text.
            findViewById<AppCompatEditText>(R.id.content_edit)?.setText("")
        }

        // The background of ll_content follows focus: the blue line while editing and the gray
        // background otherwise.
        findViewById<AppCompatEditText>(R.id.content_edit)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<LinearLayout>(R.id.ll_content)?.setBackgroundResource(R.drawable.edit_blue_line)
            } else {
                findViewById<LinearLayout>(R.id.ll_content)?.setBackgroundResource(R.drawable.edit_gray_bg)
            }
        }
        findViewById<ImageButton>(R.id.btn_close)?.onClick {
            dismiss()
        }
    }

    /**
     * 显示红点
     */
    fun showRedPoint(index: Int) {
        val count = findViewById<LinearLayout>(R.id.ly_content)!!.childCount
        // Out-of-range indexes are ignored. With 4 items, index 4 or -1 does nothing, and index 3
        // marks the last item. The three methods below use the same check.
        if (index >= 0 && count > index) {
            findViewById<LinearLayout>(R.id.ly_content)!!.getChildAt(index)?.findViewById<View>(R.id.red_point)?.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏红点
     */
    fun hideRedPoint(index: Int) {
        val count = findViewById<LinearLayout>(R.id.ly_content)!!.childCount
        if (index >= 0 && count > index) {
            findViewById<LinearLayout>(R.id.ly_content)!!.getChildAt(index)?.findViewById<View>(R.id.red_point)?.visibility = View.GONE
        }
    }

    /**
     * 更新icon
     */
    fun updateImgIcon(index: Int, @DrawableRes resId: Int) {
        val count = findViewById<LinearLayout>(R.id.ly_content)!!.childCount
        if (index >= 0 && count > index) {
            // Only the icon of the chosen item changes; its text and tag stay as they are.
            findViewById<LinearLayout>(R.id.ly_content)!!.getChildAt(index)?.findViewById<ImageView>(R.id.img)?.setImageResource(resId)
        }
    }

    /**
     * 更新图标文字
     */
    fun updateText(index: Int, text: String) {
        val count = findViewById<LinearLayout>(R.id.ly_content)!!.childCount
        if (index >= 0 && count > index) {
            // This overwrites the text that addItem set for that item.
            findViewById<LinearLayout>(R.id.ly_content)!!.getChildAt(index)?.findViewById<TextView>(R.id.text)?.text = text
        }
    }

    /**
     * The callback gets the sheet and the clicked item view, so it can read the tag that was given
     * to addItem.
     */
    interface OnItemClickListener {
        fun onClick(dialog: ShareGridBottomSheet, itemView: View)
    }

    interface OnShareClickListener {
        fun onClick(dialog: ShareGridBottomSheet, itemView: View)
    }

}
