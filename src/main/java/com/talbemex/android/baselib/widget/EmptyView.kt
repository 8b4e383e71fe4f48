package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

/**
 * 空页面：加载中、无数据、出错重试
 */
class EmptyView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mLoading = ProgressBar(context)
    private val mIcon = ImageView(context)
    private val mTitle = TextView(context)
    private val mButton = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        listOf(mLoading, mIcon, mTitle, mButton).forEach {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        hide()
    }

    /**
     * 显示图标和提示，iconRes为-1时不显示图标，textColorRes为颜色资源id
     */
    fun show(iconRes: Int, title: String, textColorRes: Int) {
        show(iconRes, title)
        mTitle.setTextColor(ContextCompat.getColor(context, textColorRes))
        mButton.isVisible = false
    }

    /**
     * 显示图标、提示和按钮
     */
    fun show(iconRes: Int, title: String, btnText: String, onClickListener: View.OnClickListener) {
        show(iconRes, title)
        mButton.text = btnText
        mButton.setOnClickListener(onClickListener)
        mButton.isVisible = true
    }

    private fun show(iconRes: Int, title: String) {
        visibility = View.VISIBLE
        mLoading.isVisible = false
        mIcon.isVisible = iconRes != -1
        if (iconRes != -1) mIcon.setImageResource(iconRes)
        mTitle.text = title
        mTitle.isVisible = true
    }

    /**
     * 显示加载中
     */
    fun show(isLoading: Boolean) {
        visibility = View.VISIBLE
        mLoading.isVisible = isLoading
        mIcon.isVisible = false
        mTitle.isVisible = false
        mButton.isVisible = false
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * 是否正在显示加载中
     */
    val isLoading: Boolean
        get() = visibility == View.VISIBLE && mLoading.isVisible
}
