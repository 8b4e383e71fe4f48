package com.talbemex.android.ui.activity.album

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * 手机的媒体库(MediaStore，authority "media")：测试往里加真实的小图片文件，查询时按请求的列返回这些行
 */
class PhoneImages : ContentProvider() {

    class Row(val path: String, val dateAdded: Long, val mime: String)

    companion object {
        val rows = mutableListOf<Row>()

        /** 装上媒体库，清空之前的图片 */
        fun install() {
            rows.clear()
            Robolectric.setupContentProvider(PhoneImages::class.java, MediaStore.AUTHORITY)
        }

        /** 在folder里存一张宽w高h的PNG，登记进媒体库(dateAdded为秒) */
        fun add(folder: String, name: String, w: Int, h: Int, dateAdded: Long): File {
            val dir = File(System.getProperty("java.io.tmpdir"), "phone/$folder").apply { mkdirs() }
            val file = File(dir, name)
            ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file)
            rows += Row(file.absolutePath, dateAdded, "image/png")
            return file
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE)
        val cursor = MatrixCursor(columns)
        rows.forEach { row ->
            cursor.addRow(columns.map {
                when (it) {
                    MediaStore.Images.Media.DATA -> row.path
                    MediaStore.Images.Media.DATE_ADDED -> row.dateAdded
                    MediaStore.Images.Media.MIME_TYPE -> row.mime
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
