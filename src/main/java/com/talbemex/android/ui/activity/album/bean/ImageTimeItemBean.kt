/*
 * Serializable, fully mutable record for one image entry, mixing server identifiers, local file
 * and thumbnail paths, upload state and selection flags; every field has a default, so instances
 * start empty and are filled field by field.
 */
package com.talbemex.android.ui.activity.album.bean

import java.io.Serializable

class ImageTimeItemBean : Serializable {

    var id = 0

    var Album_id = 0

    var name: String? = null
    var date: String? = null
    var isStart = false

    var createDate: String? = null

    var isPublic = 0

    var imageId = 0

    var service_id = 0

    // 是否已经上传成功
    var isUploaded: Boolean? = null

    /**
     * Like isUploaded, noUpload and delete are nullable Booleans, so null (unset) stays distinct
     * from false.
     */
    var noUpload: Boolean? = null

    var delete: Boolean? = null

    var isSelected = false
    var isChecked = false

    // 加载状态
    var loadStart: String? = null

    var upToken: String? = null

    var bytes: ByteArray? = null

    var upLoadProgress = 0.0

    var loadType: String? = null

    // 图片 uri
    var assetUrl: String? = null
    var imagePath: String? = null// local Path

    var thumbnailPath: String? = null

    var size: Long = 0

    var time: Long? = null// 时间戳

    var uploadKey: String? = null

    // 图片收藏
    var markStar = 0

    var orientation = 0 // 手机方向

    var source: String? = null

}
