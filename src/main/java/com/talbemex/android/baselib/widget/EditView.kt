/*
 * Builds a composite text input from an inflated layout holding the edit field and its clear
 * button, password toggle, length counter and prompt text, configured once from XML attributes.
 * The init block reads the attributes into read-only fields, initView styles the child views by
 * bgType and shows or hides the optional parts, and initListener wires clicks, text changes and
 * focus changes. Each text change then runs hideError, showMaxLength and updateClearImg in that
 * order before passing the new text to the registered TextChangedListener. Focus changes reset the
 * underline, refresh the clear button and pass the focus flag to the focus callback.
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.talbemex.android.baselib.R
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.showKeyboard
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.layout_edit_view.view.*

/**
 * @desc 自定义输入框 */
class EditView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /*是否显示清空按钮*/
    private val isShowClear: Boolean
    /*是否显示密码按钮*/
    private val isShowPassword: Boolean
    /*是否显示最大长度显示文本*/
    private val isShowMaxLength: Boolean
    /*几种颜色类型 0浅黑 1深黑 2浅灰*/
    private val bgType: Int
    /*最大输入长度*/
    private val maxLength: Int

    /*提示(hint)覆盖文本*/
    private val promptText: String?

    private var mTextChangedListener: TextChangedListener? = null


    init {
        // Inflation must come first, because the synthetic child properties used below look the
        // views up inside this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_view, this, true)

        // Every setting is read here into vals, so none of them can change after construction.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditView)
        isShowClear = typedArray.getBoolean(R.styleable.EditView_isShowClear, true)
        isShowPassword = typedArray.getBoolean(R.styleable.EditView_isShowPassword, false)
        isShowMaxLength = typedArray.getBoolean(R.styleable.EditView_isShowLength, false)
        bgType = typedArray.getInt(R.styleable.EditView_bgType, 0)
        // When the attribute is absent, -1 means no limit: the filter and counter setup require
        // maxLength > 0 and so skip it.
        maxLength = typedArray.getInt(R.styleable.EditView_maxLength, -1)

        promptText = typedArray.getString(R.styleable.EditView_promptText)

        val hint = typedArray.getString(R.styleable.EditView_hint)
        val inputType = typedArray.getInt(R.styleable.EditView_inputType, 1)
        val imeOptions = typedArray.getInt(R.styleable.EditView_imeOptions, 0)

        // The TypedArray must not be read after recycle, so every attribute is copied out above.
        typedArray.recycle()

        edit_text?.hint = hint
        edit_text?.inputType = inputType
        edit_text?.imeOptions = imeOptions
        //设置最大输入长度
        if (!isShowMaxLength && maxLength > 0) {
            edit_text?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        initView()
        initListener()
    }

    private fun initView() {
        //切换颜色
        when (bgType) {
            0 -> {//浅黑
                line_layout?.setBackgroundResource(R.drawable.edit_gray_line)
                content_layout?.setBackgroundResource(R.drawable.edit_white_bg)
                edit_text?.setHintTextColor(ContextCompat.getColor(context, R.color.common_text_color_gray))
                edit_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_black))
                clear_img?.setImageResource(R.mipmap.ic_edit_clear_black)
                prompt_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_black))
            }
            1 -> {//深黑
                line_layout?.setBackgroundResource(R.color.transparent)
                content_layout?.setBackgroundResource(R.drawable.edit_black_bg)
                edit_text?.setHintTextColor(ContextCompat.getColor(context, R.color.edit_black_bg_hint_color))
                edit_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_white))
                clear_img?.setImageResource(R.mipmap.ic_edit_clear_white)
                prompt_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_white))
            }
            2 -> {//浅灰
                line_layout?.setBackgroundResource(R.color.transparent)
                content_layout?.setBackgroundResource(R.drawable.edit_gray_bg)
                edit_text?.setHintTextColor(ContextCompat.getColor(context, R.color.common_text_color_gray))
                edit_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_black))
                clear_img?.setImageResource(R.mipmap.ic_edit_clear_black)
                prompt_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_black))
            }
        }

        //是否显示清空按钮
        if (!isShowClear) {
            clear_img?.visibility = View.GONE
        }

        //是否密码输入框
        if (isShowPassword) {
            password_img?.visibility = View.VISIBLE
            password_img?.setImageResource(R.mipmap.ic_edit_no_show_password)
            edit_text?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            password_img?.visibility = View.GONE
        }

        //显示输入最大长度
        if (isShowMaxLength && maxLength > 0) {
            length_text?.visibility = View.VISIBLE
            // The counter starts at 0 out of maxLength, and showMaxLength rewrites it on every
            // change.
            length_text?.text = context.getString(R.string.text_length, 0, maxLength)
        } else {
            length_text?.visibility = View.GONE
        }

        // 提示文本覆盖Hint
        if (promptText.isNullOrBlank()) {
            prompt_text?.visibility = View.GONE
        } else {
            prompt_text?.text = promptText
            prompt_text?.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        //清空按钮事件
        clear_img?.onClick {
            // Setting an empty string fires the text watcher, so the counter, the clear button and
            // the listener update just as they do for typed input.
            edit_text?.setText("")
        }

        //密码显示隐藏切换事件
        password_img?.onClick {
            // The comparison uses the same value the else branch assigns. Each click therefore
            // alternates between the hidden and visible password types and swaps the icon to
            // match.
            if (edit_text.inputType == 144) {
                edit_text?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                password_img?.setImageResource(R.mipmap.ic_edit_no_show_password)
            } else {
                edit_text?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                password_img?.setImageResource(R.mipmap.ic_edit_show_password)
            }
            // After the type switch, the cursor is placed at the end of the text.
            edit_text?.setSelection(edit_text.length())
        }


        edit_text?.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // hideError runs before showMaxLength, so text still over the limit gets the error
                // line back right after the reset. Once the text is back within the limit, the
                // normal or focused underline stays.
                hideError()
                showMaxLength()
                updateClearImg()
                mTextChangedListener?.afterTextChanged(getText())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The raw arguments are passed through unchanged. afterTextChanged, by contrast,
            // passes the listener a String taken from getText.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                mTextChangedListener?.onTextChanged(charSequence, start, before, count)
            }
        })

        //焦点监听
        edit_text?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The keyboard opens only when focus is gained. Losing focus does not hide it.
                showKeyboard()
            }
            hideError()
            updateClearImg()
            mFocusChanged(hasFocus)
        }
    }

    /**
     * 更新清空按钮的显示状态
     */
    private fun updateClearImg() {
        // The clear button is visible only when it is enabled and the text is non-empty. Otherwise
        // it is forced to GONE.
        if (isShowClear) {
            //显示或隐藏清空按钮
            if (getText().length > 0) {
                clear_img?.visibility = View.VISIBLE
            } else {
                clear_img?.visibility = View.GONE
            }
        } else {
            //不显示清空按钮
            if (clear_img?.visibility == View.VISIBLE) {
                clear_img?.visibility = View.GONE
            }
        }
    }

    /**
     * 显示输入最大长度
     */
    private fun showMaxLength() {
        // The counter is updated only when it is enabled. Red colour and the error line appear
        // only when the length is strictly greater than maxLength, so exactly maxLength characters
        // still count as normal.
        val length = getText().length
        if (isShowMaxLength && length >= 0) {
            length_text?.text = context.getString(R.string.text_length, length, maxLength)
            if (length > maxLength) {
                length_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_red))
                //显示错误
                showError()
            } else {
                length_text?.setTextColor(ContextCompat.getColor(context, R.color.edit_length_color))
            }
        }
    }

    fun setTextChangedListener(textChangedListener: TextChangedListener){
        mTextChangedListener = textChangedListener
    }

    // The default is a no-op lambda, so the focus listener can call it before any callback is set.
    private var mFocusChanged: ((Boolean) -> Unit) = {}
    fun setFocusChangedListener(focusChangeListener:(Boolean) -> Unit){
        this.mFocusChanged = focusChangeListener
    }

    // Both methods have empty default bodies, so an implementer overrides only the one it needs.
    interface TextChangedListener{
        /**
         * textView中内容改变之后执行的逻辑
         * @param text 改变后的text
         */
        fun afterTextChanged(text:String) {}

        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * 隐藏错误状态，还原成正常的样式
     */
    fun hideError() {
        //编辑框被选中
        if (edit_text.isFocused) {
            // While the field has focus, the focus underline wins and the bgType style is skipped.
            // The early return keeps the styling below for the unfocused state only.
            line_layout?.setBackgroundResource(R.drawable.edit_focus_line)
            return
        }

        //切换颜色
        when (bgType) {
            0 -> {
                line_layout?.setBackgroundResource(R.drawable.edit_gray_line)
            }
            1 -> {
                line_layout?.setBackgroundResource(R.color.transparent)
            }
            2 -> {
                line_layout?.setBackgroundResource(R.color.transparent)
            }
        }
    }

    /**
     * 显示错误
     */
    fun showError() {
        //设置错误状态
        line_layout?.setBackgroundResource(R.drawable.edit_error_line)
    }

    /**
     * 获取编辑框里的文本内容
     */
    fun getText(): String {
        // A null or empty editable both give an empty string, so callers never receive null.
        if (edit_text?.text.isNullOrEmpty()) {
            return ""
        }
        return edit_text?.text.toString()
    }

    /**
     * 设置内容
     */
    fun setText(text: CharSequence) {
        edit_text?.setText(text)
        // After a programmatic set, the cursor goes to the end. The counter is then refreshed
        // directly.
        edit_text?.setSelection(edit_text.length())
        showMaxLength()
    }

    /**
     * 文本内容（属性写法，同 getText()/setText()）
     */
    var text: String
        // The accessors are renamed because the getter would otherwise compile to the same JVM
        // signature as the getText function above.
        @JvmName("textValue") get() = getText()
        @JvmName("setTextValue") set(value) = setText(value)

    /**
     * 弹出键盘
     */
    fun showKeyboard() {
        // Both keyboard methods delegate to extension functions on the inner edit field, which is
        // the view that actually takes input.
        edit_text?.showKeyboard()
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        edit_text?.hideKeyboard()
    }

    /**
     * 设置不可以输入空格
     */
    fun setInpfillter(){
        //设置不可以输入空格
        val inputFilters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (source == " ") "" else {
                // Returning null keeps the inserted text as it is. Only input equal to a single
                // space is replaced by an empty string and so dropped.
                null
            }
        })
        // This replaces the whole filter array rather than adding to it, so any LengthFilter
        // installed during init no longer applies after this call.
        edit_text?.filters = inputFilters
    }
}
