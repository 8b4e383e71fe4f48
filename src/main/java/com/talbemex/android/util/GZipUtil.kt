package com.talbemex.android.util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * Gzip of a string's UTF-8 bytes (the recorded playback data is uploaded as "<playbackId>.gz").
 */
object GZipUtil {

    fun compress(str: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(str.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }
}
