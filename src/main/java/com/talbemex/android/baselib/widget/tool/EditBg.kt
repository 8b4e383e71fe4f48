/*
 * Integer codes for the three background colour choices: white, black and gray.
 */
package com.talbemex.android.baselib.widget.tool

/**
 * 背景色
 */
object EditBg {

    const val TYPE_WHITE    = 0
    const val TYPE_BLACK    = 1
    const val TYPE_GRAY    = 2
}
