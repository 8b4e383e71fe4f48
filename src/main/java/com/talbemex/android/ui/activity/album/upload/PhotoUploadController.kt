package com.talbemex.android.ui.activity.album.upload

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 上传控制器：选中的图片与还没上传完的图片(UploadService在后台线程里读取，所以用线程安全的列表)
 */
class PhotoUploadController {

    /**
     * 选中要上传的图片，UploadService按顺序上传其中等待中的
     */
    val mSelectedPhotoList: MutableList<PhotoUpload> = CopyOnWriteArrayList()

    /**
     * 还没上传完的图片
     */
    val mUploadingList: MutableList<PhotoUpload> = CopyOnWriteArrayList()

    val uploadingUploads: List<PhotoUpload>
        get() = ArrayList(mUploadingList)

    fun addUpload(upload: PhotoUpload) {
        mSelectedPhotoList.add(upload)
        mUploadingList.add(upload)
    }

    fun removeUpload(upload: PhotoUpload) {
        mUploadingList.remove(upload)
    }

    /**
     * 清空，等待中的图片不再上传
     */
    fun reset() {
        mSelectedPhotoList.clear()
        mUploadingList.clear()
    }
}
