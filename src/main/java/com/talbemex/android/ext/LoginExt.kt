/*
 * Login form helpers: one sets a round button's enabled state and recolors it gray or blue to
 * match, two strip whitespace, and two check phone length and email shape.
 */
package com.talbemex.android.ext

import android.content.res.ColorStateList
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.talbemex.android.R
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable

import java.util.regex.Pattern

/**
 * 描述 登录相关扩展函数
 *
 */

/**
 * 更新按钮是否可用了，并更改按钮颜色
 */
fun QMUIRoundButton.updateSubmitButtonEnabled(enabled: Boolean) {

    // The if branch recolors first and then yields the value for isEnabled; background must be a
    // QMUIRoundButtonDrawable or the cast throws.
    isEnabled = if (!enabled) {
        (background as QMUIRoundButtonDrawable).setBgData(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context, R.color.common_gray
                )
            )
        )
        false
    } else {
        (background as QMUIRoundButtonDrawable).setBgData(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context, R.color.common_blue
                )
            )
        )
        true
    }
}

/**
 * 去除输入框内"\t"，"\f"，"\r"，"\n"
 */
fun EditText.getRegexValue(): String {
    // Removes every whitespace character, spaces included, so "13 8\n" becomes "138".
    return Regex("\\s*|\t|\r|\n").replace(this.text.toString(), "")
}

/**
 * 去除String内"\t"，"\f"，"\r"，"\n"
 */
fun String.getRegexValue(): String {
    // Same stripping as the EditText version, applied to this string.
    return Regex("\\s*|\t|\r|\n").replace(this, "")
}

//验证手机号码
fun String.isChinaMobile() = this.length == 11

//验证邮箱
fun String?.isEmail(): Boolean {
    return if (this.isNullOrEmpty()) false else Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(
        this
    ).matches()
}
