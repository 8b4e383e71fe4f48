package com.talbemex.android.ui.activity.album.upload

import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean

/**
 * 一张待上传的图片
 */
class PhotoUpload {

    var imageTimeItemBean: ImageTimeItemBean? = null

    var name: String = ""

    /**
     * 在本次选择中的序号
     */
    var index: Int = 0

    @Volatile
    var uploadState: Int = STATE_WAITING

    companion object {
        /** 等待上传 */
        const val STATE_WAITING = 0
        /** 上传中 */
        const val STATE_UPLOAD_IN_PROGRESS = 1
        /** 上传完成 */
        const val STATE_UPLOAD_COMPLETED = 2
        /** 上传失败 */
        const val STATE_UPLOAD_ERROR = 3
    }
}
