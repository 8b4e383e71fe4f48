package com.talbemex.android.bean

/**
 * Unlike the other beans, this one is mutable and not Serializable.
 */
data class ImgMatrixBean(
    var rX: Float = 0f,//图片偏移X
    var rY: Float = 0f,//图片偏移Y
    var rW: Float = 1f,//图片显示宽度
    var rH: Float = 1f,//图片显示高度
)
