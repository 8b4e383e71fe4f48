/*
 * Reads assets/<fileName>.json into a string; ".json" is appended here, so callers pass the name
 * without its extension.
 */
package com.talbemex.android.baselib.ext

import android.content.Context
import com.talbemex.android.baselib.R

fun Context.readAssetsJson(fileName: String): String {
    try {
        val stream = this.assets.open("$fileName.json")
        val bytes = ByteArray(stream.available())
        stream.read(bytes)
        stream.close()
        // String(bytes) uses the platform default charset, which is UTF-8 on Android.
        return String(bytes)
    } catch (e: Exception) {
        e.printStackTrace()
        // On any failure, callers receive a localized error message instead of JSON text.
        return this.getString(R.string.text_read_assets_file_error)
    }
}
