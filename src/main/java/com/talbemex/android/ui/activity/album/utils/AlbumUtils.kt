/*
 * Loads the device's external images through an Activity LoaderManager and groups them by date for
 * a timeline. loadImages must be called first: it stores the context used by the loader and by
 * getLocalAlbums, and starts the loader whose callbacks refill timeItemBeans and pass it to the
 * listener set with setOnGetImagesClickListener. getLocalAlbumsWithAlbumName filters that shared
 * list by folder name on a worker thread and returns the result through handle. getLocalAlbums
 * hands folder listing to FileManager.
 */
package com.talbemex.android.ui.activity.album.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.LoaderManager
import android.content.Context
import android.content.CursorLoader
import android.content.Loader
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore

import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.bean.ImgFolderBean
import com.talbemex.android.ui.activity.album.bean.TimeItemBean

import java.io.File

import kotlin.concurrent.thread

class AlbumUtils {

    /**
     * Set only by loadImages, so getLocalAlbums throws if it is called before that.
     */
    private lateinit var mContext: Context
    private lateinit var mAlbumUtils: AlbumUtils
    /**
     * Loader id passed to initLoader; reusing an id within the same Activity reconnects to the
     * existing loader rather than starting a new one.
     */
    private var mLoadId: Int = 0

    fun loadImages(context: Context, loadId: Int): AlbumUtils {
        mContext = context
        mLoadId = loadId
        mAlbumUtils = this
        (mContext as Activity).loaderManager.initLoader(mLoadId, null, mLoader)
        return mAlbumUtils
    }

    //获取时间轴加载器
    var mLoader: LoaderManager.LoaderCallbacks<Cursor> = (object : LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * 创建加载器
         * @param id  CursorLoaderId
         * @param args bundle
         * @return cursor
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Thumb and path both name the DATA column, so each image's thumbnailPath equals its
            // imagePath.
            val MEDIA_PROJECTION = arrayOf(
                    MediaStore.Images.Media.DATA,//thumb
                    MediaStore.Images.Media.DATE_ADDED,//time
                    MediaStore.Images.Media.DATA//path
            )
            // No selection is given. Rows are sorted by date added, because the grouping below
            // only merges adjacent rows with the same date.
            return CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED)
        }

        /**
         * 完成加载
         * 返回数据
         *
         * @param loader
         * @param data
         */
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            if (data == null) {
                throw NullPointerException()
            }
            // An empty cursor clears timeItemBeans and reports the empty list.
            if (data.moveToNext()) {
                //重置时间轴列表
                timeItemBeans.clear()
                var dataBean = TimeItemBean()
                //获取thumb index
                val indexThumb = data.getColumnIndex(MediaStore.Images.Media.DATA)
                //获取time index
                val indexTime = data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                //获取path index
                val indexPath = data.getColumnIndex(MediaStore.Images.Media.DATA)
                //遍历cursor
                do {
                    //获取时间
                    val timeLong = data.getLong(indexTime) * 1000
                    //格式化时间
                    var timeContent: String = DateUtils.formatDate(timeLong)

                    //日期变化时新建分组
                    if (timeContent != dataBean.date && dataBean.date != null) {
                        dataBean = TimeItemBean()
                        dataBean.date = timeContent
                        timeItemBeans.add(dataBean)
                    } else if (dataBean.date == null) {
                        dataBean.date = timeContent
                        timeItemBeans.add(dataBean)
                    }
                    val thumbPath = data.getString(indexThumb)
                    val path = data.getString(indexPath)
                    val file = File(path)
                    val imageBean = ImageTimeItemBean()
                    imageBean.time = timeLong
                    imageBean.thumbnailPath = thumbPath
                    imageBean.imagePath = path
                    imageBean.name = file.name
                    imageBean.isChecked = false
                    imageBean.date = dataBean.date
                    dataBean.itemList.add(imageBean)
                } while (data.moveToNext())
                // Reversing puts the newest date group first; images inside each group stay oldest
                // first.
                timeItemBeans.reverse()
                mOnGetImagesListener?.onGetImagesListener(timeItemBeans)
            } else {
                timeItemBeans.clear()
                mOnGetImagesListener?.onGetImagesListener(timeItemBeans)
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }
    })
    /**
     * The same list object is cleared and refilled on each load and handed to callers directly, so
     * a later reload changes what they hold.
     */
    var timeItemBeans = mutableListOf<TimeItemBean>()


    /**
     * The no-argument Handler binds to the looper of the thread that constructs this AlbumUtils,
     * so posted results run there.
     */
    @SuppressLint("HandlerLeak")
    val handle: Handler = object : Handler() {

    }

    /**
     * 获取图片分组,此处为 文件夹
     * @return 图片文件夹
     */
    fun getLocalAlbums(): MutableList<ImgFolderBean> {
        return FileManager.getInstance(mContext).getImageFolders()
    }


    /**
     * 获取文件夹下的所有图片
     * @param albumName 文件夹名
     */
    fun getLocalAlbumsWithAlbumName(albumName: String?, back: onGetLocalAlbumsWithAlbumNameCallBack) {
        // The all-images name returns the shared list itself, synchronously on the calling thread.
        if (albumName.equals("所有图片")) {
            back.callBack(timeItemBeans)
            return
        }
        val timeItemBeanNames = mutableListOf<TimeItemBean>()
        // The worker walks its own copy of the group list, so a reload clearing timeItemBeans does
        // not disturb the iteration.
        val snapshot = timeItemBeans.toList()
        thread {
            snapshot.forEach {
                val timeItemBeanName = TimeItemBean()
                timeItemBeanName.date = it.date
                it.itemList.forEach {
                    val thumbnailPath = it.thumbnailPath
                    // The folder name is the second-to-last path segment:
                    // "/sdcard/DCIM/Camera/a.jpg" gives "Camera", so same-named folders in
                    // different places match together.
                    val split = thumbnailPath!!.split("/")
                    val itemName = split[split.size - 2]
                    if (itemName == albumName) {
                        timeItemBeanName.itemList.add(it)
                    }
                }
                // Date groups with no image in the folder are dropped; the kept groups stay in the
                // shared list's order.
                if (timeItemBeanName.itemList.size > 0) {
                    timeItemBeanNames.add(timeItemBeanName)
                }
            }
            handle.post(Runnable { back.callBack(timeItemBeanNames) })
        }
    }


    interface onGetLocalAlbumsWithAlbumNameCallBack {
        fun callBack(timeItemBeans: MutableList<TimeItemBean>)
    }

    interface onGetImagesListener {
        fun onGetImagesListener(timeItemBeans: MutableList<TimeItemBean>)
    }

    var mOnGetImagesListener: onGetImagesListener? = null

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setOnGetImagesClickListener(onGetImagesListener: onGetImagesListener) {
        this.mOnGetImagesListener = onGetImagesListener
    }

}
