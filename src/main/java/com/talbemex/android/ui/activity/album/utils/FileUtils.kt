package com.talbemex.android.ui.activity.album.utils

import java.io.InputStream
import java.security.MessageDigest

/**
 * 文件工具
 */
object FileUtils {

    /**
     * 流内容的MD5(32位小写十六进制)，流为空时返回""；读完后关闭流
     */
    fun getMD5Checksum(inputStream: InputStream?): String {
        if (inputStream == null) return ""
        val md = MessageDigest.getInstance("MD5")
        inputStream.use {
            val buffer = ByteArray(8192)
            while (true) {
                val n = it.read(buffer)
                if (n < 0) break
                md.update(buffer, 0, n)
            }
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 图片后缀(含"."，小写)，如"a/b.JPG"得".jpg"；没有"."时返回""
     */
    fun getPicSuffix(path: String): String {
        val index = path.lastIndexOf(".")
        return if (index == -1) "" else path.substring(index).trim().lowercase()
    }
}
