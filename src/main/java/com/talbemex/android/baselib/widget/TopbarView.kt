/*
 * Builds a title bar by inflating layout_topbar_view into this ConstraintLayout, then setting up
 * the title, subtitle, left and right texts, the return icon, the checkbox and the right text
 * color from XML attributes. Child views are looked up by id on each access rather than cached,
 * and each lookup skips the call if the view is missing. Click and checked events go through three
 * stored lambdas, so the public setters can swap handlers at any time after construction without
 * re-registering listeners. XML visibility is only the starting state: the text setters never
 * change visibility, so a view hidden at inflation stays hidden until its show method is called.
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.talbemex.android.baselib.R
import com.qmuiteam.qmui.kotlin.onClick

/**
 * 自定义topbar
 */
class TopbarView constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Handlers start as no-ops, so a click before any setter is called does nothing. The listeners
     * in initListener read these fields when the event happens, not when they are registered.
     */
    private var mReturnClick: () -> Unit = {}
    private var mRightTextClick: () -> Unit = {}
    private var mCheckedChangeListener: (Boolean) -> Unit = {}

    init {
        val inflater = LayoutInflater.from(context)

        // Passing true attaches the inflated children to this view, so the findViewById calls
        // below can reach them.
        inflater.inflate(R.layout.layout_topbar_view, this, true)

        // Defaults when an attribute is absent: isReturn and isShowReturn are true, isShowChecked
        // and cbChecked are false, the texts are null, and the right text color is
        // common_text_color_blue.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TopbarView)
        val titleText = obtainStyledAttributes.getString(R.styleable.TopbarView_titleText)
        val subtitleText = obtainStyledAttributes.getString(R.styleable.TopbarView_subtitleText)
        val leftText = obtainStyledAttributes.getString(R.styleable.TopbarView_leftText)
        val rightText = obtainStyledAttributes.getString(R.styleable.TopbarView_rightText)
        val isReturn = obtainStyledAttributes.getBoolean(R.styleable.TopbarView_isReturn, true)
        val isShowReturn = obtainStyledAttributes.getBoolean(R.styleable.TopbarView_isShowReturn, true)
        val isShowChecked = obtainStyledAttributes.getBoolean(R.styleable.TopbarView_isShowChecked, false)
        val cbChecked = obtainStyledAttributes.getBoolean(R.styleable.TopbarView_cbChecked, false)
        val rightTextColor = obtainStyledAttributes.getColor(
            R.styleable.TopbarView_rightTextColor, ContextCompat.getColor(
                context, R.color
                    .common_text_color_blue
            )
        )

        // All values are copied into locals first, because the TypedArray must not be read after
        // it is recycled.
        obtainStyledAttributes.recycle()

        findViewById<TextView?>(R.id.tv_title)?.text = titleText

        findViewById<TextView?>(R.id.tv_subtitle)?.apply {
            // Null or blank text hides the subtitle as GONE; for example, a value of "  " hides it
            // and leaves its text unset. Inside apply the lookup runs on the TextView itself,
            // which matches its own id.
            isGone = if (subtitleText.isNullOrBlank()) true
            else {
                findViewById<TextView?>(R.id.tv_subtitle)?.text = subtitleText
                false
            }
        }

        findViewById<TextView?>(R.id.tv_left)?.apply {
            isGone = if (leftText.isNullOrBlank()) true
            else {
                findViewById<TextView?>(R.id.tv_left)?.text = leftText
                false
            }
        }

        findViewById<TextView?>(R.id.tv_right)?.apply {
            isGone = if (rightText.isNullOrBlank()) true
            else {
                findViewById<TextView?>(R.id.tv_right)?.text = rightText
                false
            }
        }

        // isReturn true shows ic_return and false shows ic_close. Visibility is set separately on
        // the next line, so a hidden icon still gets its image.
        if (isReturn) findViewById<ImageView?>(R.id.iv_return)?.setImageResource(R.mipmap.ic_return) else findViewById<ImageView?>(
            R.id.iv_return)?.setImageResource(R.mipmap.ic_close)
        findViewById<ImageView?>(R.id.iv_return)?.isVisible = isShowReturn

        findViewById<AppCompatCheckBox?>(R.id.cb_right)?.apply {
            // The checkbox is GONE unless isShowChecked is true, and its initial checked state is
            // applied only when it is shown.
            isGone = if (isShowChecked) {
                findViewById<AppCompatCheckBox?>(R.id.cb_right)?.isChecked = cbChecked
                false
            } else {
                true
            }
        }

        findViewById<TextView?>(R.id.tv_right)?.setTextColor(rightTextColor)

        // This runs after the initial checked state is set, so cbChecked from XML never reaches
        // the checked-change handler.
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView?>(R.id.iv_return)?.onClick {
            mReturnClick()
        }

        findViewById<TextView?>(R.id.tv_right)?.onClick {
            mRightTextClick()
        }


        // CompoundButton also fires this listener on programmatic changes, so calling setChecked
        // with a different value calls the handler too.
        findViewById<AppCompatCheckBox?>(R.id.cb_right)?.setOnCheckedChangeListener { _, isChecked ->
            mCheckedChangeListener(isChecked)
        }
    }


    /**
     * 设置返回点击事件
     */
    fun setBackClickListener(clickListener: () -> Unit) {
        mReturnClick = clickListener
    }

    /**
     * 设置右侧按钮点击事件
     */
    fun setRightTextClickListener(clickListener: () -> Unit) {
        mRightTextClick = clickListener
    }

    /**
     * 设置选中状态点击事件
     */
    fun setCheckedChangeListener(checkedChangeListener: (Boolean) -> Unit) {
        mCheckedChangeListener = checkedChangeListener
    }


    /**
     * 设置标题
     */
    fun setTitleText(text: CharSequence?) {
        findViewById<TextView?>(R.id.tv_title)?.text = text
    }

    /**
     * 设置副标题
     */
    fun setSubtitleText(text: CharSequence?) {
        // Changes only the text. A subtitle hidden at inflation for being blank stays GONE until
        // showSubtitle(true) is called.
        findViewById<TextView?>(R.id.tv_subtitle)?.text = text
    }

    /**
     * 设置副标题颜色
     */
    fun setSubtitleTextColor(color: Int) {
        findViewById<TextView?>(R.id.tv_subtitle)?.setTextColor(color)
    }

    /**
     * 设置副标题是否显示
     */
    fun showSubtitle(isShow: Boolean) {
        // false sets GONE rather than INVISIBLE, so the view takes no space.
        findViewById<TextView?>(R.id.tv_subtitle)?.isVisible = isShow
    }

    /**
     * 输入左侧文本值
     */
    fun setLeftText(text: CharSequence?) {
        findViewById<TextView?>(R.id.tv_left)?.text = text
    }

    /**
     * 获取左侧文本
     */
    fun getLeftText(): String {
        // Returns an empty string both when the text is empty and when the view is missing, and
        // never returns null.
        return if (findViewById<TextView?>(R.id.tv_left)?.text.isNullOrEmpty()) ""
        else findViewById<TextView?>(R.id.tv_left)?.text.toString()
    }

    /**
     * 输入左侧文本是否显示
     */
    fun showLeftText(isShow: Boolean) {
        findViewById<TextView?>(R.id.tv_left)?.isVisible = isShow
    }

    /**
     * 设置是返回键还是关闭键
     */
    fun isBackImg(isBack: Boolean) {
        // Only swaps the image; the visibility set from isShowReturn is left unchanged.
        if (isBack) findViewById<ImageView?>(R.id.iv_return)?.setImageResource(R.mipmap.ic_return) else findViewById<ImageView?>(
            R.id.iv_return)?.setImageResource(R.mipmap.ic_close)
    }

    /**
     * 输入按钮文本值
     */
    fun setRightText(text: CharSequence?) {
        findViewById<TextView?>(R.id.tv_right)?.text = text
    }

    /**
     * 获取按钮文本值
     */
    fun getRightText(): String {
        return if (findViewById<TextView?>(R.id.tv_right)?.text.isNullOrEmpty()) ""
        else findViewById<TextView?>(R.id.tv_right)?.text.toString()
    }

    /**
     * 输入按钮是否显示
     */
    fun showRightText(isShow: Boolean) {
        findViewById<TextView?>(R.id.tv_right)?.isVisible = isShow
    }

    /**
     * 输入文本颜色
     */
    fun setRightTextColor(@ColorInt textColor: Int) {
        findViewById<TextView?>(R.id.tv_right)?.setTextColor(textColor)
    }

    /**
     * 设置是否选中
     */
    fun setChecked(checked: Boolean) {
        findViewById<AppCompatCheckBox?>(R.id.cb_right)?.isChecked = checked
    }

    /**
     * 获取是否选中
     */
    fun getChecked(): Boolean {
        return findViewById<AppCompatCheckBox>(R.id.cb_right).isChecked
    }

    /**
     * 设置右侧选择框是否显示
     */
    fun showChecked(isShow: Boolean) {
        findViewById<AppCompatCheckBox?>(R.id.cb_right)?.isVisible = isShow
    }


}
