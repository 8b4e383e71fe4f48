package com.talbemex.android.ui.activity.album.utils

import com.talbemex.android.baselib.ext.DEFAULT_TIME_ZONE
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 日期工具
 */
object DateUtils {

    /**
     * 当前时间，如"2021-05-06 14:30"，用于默认相册名
     */
    fun getNowDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())

    /**
     * 按pattern把日期文字转成毫秒时间戳(与getDateTimeFromSecond同一时区)，解析失败返回0
     */
    fun dateStingToTimestamp(dateString: String, pattern: String): Long {
        val format = SimpleDateFormat(pattern, Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)
        }
        return try {
            format.parse(dateString)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
}
