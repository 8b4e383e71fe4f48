package com.talbemex.android.baselib.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talbemex.android.baselib.R
import com.qmuiteam.qmui.kotlin.onClick

/**
 * 底部宫格弹窗：一行图标+文字，点击时回调，item的tag为addItem时传入的tag
 */
class GridBottomSheet(context: Context) : BottomSheetDialog(context) {

    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        setContentView(R.layout.layout_bottom_sheet_grid)
        findViewById<View>(R.id.btn_close)?.onClick { dismiss() }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener): GridBottomSheet {
        mOnItemClickListener = onItemClickListener
        return this
    }

    fun addItem(@DrawableRes imageRes: Int, text: CharSequence, tag: Any): GridBottomSheet {
        val view = View.inflate(context, R.layout.item_bottom_sheet_grid, null)
        view.findViewById<ImageView>(R.id.img).setImageResource(imageRes)
        view.findViewById<TextView>(R.id.text).text = text
        view.tag = tag
        view.onClick { mOnItemClickListener?.onClick(this, view) }
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        findViewById<LinearLayout>(R.id.ly_content)!!.addView(view, layoutParams)
        return this
    }

    /**
     * 更新第index个item的图标
     */
    fun updateImgIcon(index: Int, @DrawableRes resId: Int) {
        findViewById<LinearLayout>(R.id.ly_content)?.getChildAt(index)?.findViewById<ImageView>(R.id.img)?.setImageResource(resId)
    }

    /**
     * 更新第index个item的文字
     */
    fun updateText(index: Int, text: String) {
        findViewById<LinearLayout>(R.id.ly_content)?.getChildAt(index)?.findViewById<TextView>(R.id.text)?.text = text
    }

    /**
     * 显示/隐藏第index个item的红点
     */
    fun showRedPoint(index: Int) {
        findViewById<LinearLayout>(R.id.ly_content)?.getChildAt(index)?.findViewById<View>(R.id.red_point)?.visibility = View.VISIBLE
    }

    fun hideRedPoint(index: Int) {
        findViewById<LinearLayout>(R.id.ly_content)?.getChildAt(index)?.findViewById<View>(R.id.red_point)?.visibility = View.GONE
    }

    fun interface OnItemClickListener {
        fun onClick(dialog: GridBottomSheet, itemView: View)
    }
}
