package com.talbemex.android.baselib.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 剪贴板文字，没有时为""
 */
fun getClipboardText(ctx: Context): String {
    val clip = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
    return if (clip == null || clip.itemCount == 0) "" else clip.getItemAt(0).coerceToText(ctx)?.toString() ?: ""
}

/**
 * 清空剪贴板
 */
fun clearClipboardText(ctx: Context) {
    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, ""))
}

/**
 * 复制文字到剪贴板
 */
fun Context.setClipboardText(text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
}
