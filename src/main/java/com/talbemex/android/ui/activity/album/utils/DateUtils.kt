package com.talbemex.android.ui.activity.album.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期工具
 */
object DateUtils {

    /**
     * 当前时间，如"2021-05-06 14:30"，用于默认相册名
     */
    fun getNowDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())

    /**
     * 毫秒时间戳的日期，如"2021年05月06日"，相册按天分组用
     */
    fun formatDate(ms: Long): String = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date(ms))
}
