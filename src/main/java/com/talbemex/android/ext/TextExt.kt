/*
 * String helpers for display and input checks: grouping characters with spaces, shortening user
 * names, pulling digits out, and matching phone numbers or plain text with regular expressions.
 */
package com.talbemex.android.ext

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 设置文字间距
 */
fun String.getSpaceText(spaceLength:Int=3): String {
    if (isBlank()) return ""
    val result = StringBuilder()
    // Spaces are removed first, then one is added after every spaceLength characters: "abcdefg"
    // with 3 gives "abc def g".
    replace(" ","").forEachIndexed { index, char ->
        result.append(char)
        if ((index + 1) % spaceLength == 0) {
            result.append(" ")
        }
    }
    // A length that is a multiple of spaceLength leaves a trailing space, which is dropped here.
    return if (result.lastOrNull()?.toString()==" ") result.deleteCharAt(result.lastIndex).toString() else result.toString()
}

/**
 * 截取用户名
 */
fun String.getUserName(): String {
    if (isBlank()) return ""
    val regEx = "^[A-Za-z0-9]+"
    val p: Pattern = Pattern.compile(regEx)
    val m: Matcher = p.matcher(this)
    // All-ASCII letters and digits give the first character, as "Tom" gives "T"; anything else
    // gives the last two characters, or the whole string if shorter.
    return if (m.matches()) first().toString() else {
        if (this.length >= 2) substring(length - 2) else {
            this
        }
    }
}

/**
 * 截取房间用户名
 */
fun String.getRoomUserName(isAdd:Boolean=true,length:Int=4): String {
    if (isBlank()) return ""
    val adds=if (isAdd) "..." else ""
    // With the defaults, "abcdefg" becomes "abcd...".
    return if(this.length>length) this.substring(0,length)+adds else this
}

/**
 *获取手机号
 */
fun String.getNumber(length:Int=9): String {
    // Every non-digit is removed, then the digits are cut to length: "138-0013-8000" with 9 gives
    // "138001380".
    val number = Pattern.compile("[^0-9]").matcher(this).replaceAll("").trim().toString()
    return if (number.length>length) number.substring(0,length) else number
}

/**
 * 是否是手机号
 */
fun String.isMobile(): Boolean {
    val regEx = "^\\d{11}$"
    val p: Pattern = Pattern.compile(regEx)
    val m: Matcher = p.matcher(this)
    return m.matches()
}

/**
 * 是否是文本（汉字、数字、字母）
 */
fun String.isText(): Boolean {
    // The + makes an empty string fail.
    val regEx = "^[\\u4E00-\\u9FA5A-Za-z0-9]+$"
    val p: Pattern = Pattern.compile(regEx)
    val m: Matcher = p.matcher(this)
    return m.matches()
}
