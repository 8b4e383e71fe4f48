/*
 * Lists the folders that hold JPEG or PNG images known to MediaStore, through a process-wide
 * singleton. getInstance keeps the ContentResolver of the context passed on the first call and
 * ignores later contexts. getImageFolders queries with it, keeps one ImgFolderBean per distinct
 * parent directory, and counts the image files on disk in each.
 */
package com.talbemex.android.ui.activity.album.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore

import com.talbemex.android.ui.activity.album.bean.ImgFolderBean

import java.io.File
import java.io.FilenameFilter

/**
 * 文件管理器
 */

class FileManager private constructor(context: Context) {

    companion object {
        private var mInstance: FileManager? = null
        private var mContentResolver: ContentResolver? = null
        fun getInstance(context: Context): FileManager {
            if (mInstance == null) {
                synchronized(FileManager::class) {
                    if (mInstance == null) {
                        mInstance = FileManager(context)
                        mContentResolver = context.getContentResolver()
                    }
                }
            }
            return mInstance!!
        }
    }


    /**
     * 获取文件夹
     *
     * @return imgFolderBeans
     */
    fun getImageFolders(): MutableList<ImgFolderBean> {
        val imgFolderBeans = mutableListOf<ImgFolderBean>()
        var mCursor: Cursor? = null
        try {
            // 获取sd卡所有图片
            mCursor = mContentResolver!!.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?",
                    arrayOf("image/jpeg", "image/png"), MediaStore.Images.ImageColumns.DATE_MODIFIED)
            //记录dir
            val mDirs = mutableListOf<String>()
            while (mCursor!!.moveToNext()) {
                //获取图片的路径
                val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                //获取该图片的父路径名
                val dirPath = File(path).parentFile ?: continue
                val dirPathStr = dirPath.absolutePath
                //同类就pass
                if (mDirs.contains(dirPathStr)) {
                    continue
                }
                //添加到dirs中
                mDirs.add(dirPathStr)
                val bean = ImgFolderBean()
                //相册路径
                bean.dir = dirPathStr
                //相册名
                val one = dirPathStr.substring(dirPathStr.lastIndexOf("/") + 1)
                bean.name = one
                //第一张图片路径
                bean.firstImgPath = path
                // When list() returns null the bean is dropped, and since the folder is already in
                // mDirs its later rows are skipped too.
                if (dirPath.list() == null) {
                    continue
                }
                //相册总量
                val picSize = dirPath.list(FilenameFilter { dir, filename -> filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".png") })!!
                bean.count = picSize.size
                imgFolderBeans.add(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (mCursor != null) {
                mCursor.close()
            }
        }
        return imgFolderBeans
    }


}
