/*
 * Formats Unix timestamps given in seconds or milliseconds as text with a chosen pattern. Every
 * result is rendered in the Asia/Shanghai zone whatever the device zone, while the pattern
 * constants supply the usual shapes.
 */
package com.talbemex.android.baselib.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val DEFAULT_PATTERN = "yyyy.MM.dd ~ HH:mm"
const val TIME_PATTERN = "HH:mm"
const val DATE_PATTERN = "yyyy.MM.dd"

const val HOUR_PATTERN = "HH"

const val YEAR_CHINESE_PATTERN = "yyyy年MM月dd日 ~ HH:mm分"
const val MONTH_CHINESE_PATTERN = "MM月dd日 ~ HH:mm"

/**
 * Formatting uses this zone instead of the device zone, so one instant gives the same wall time on
 * every device; the locale still comes from the device.
 */
const val DEFAULT_TIME_ZONE = "Asia/Shanghai"

/**
 * 将long second时间 转换成指定格式时间
 * @receiver Long
 * @param pattern String
 * @return String
 */
fun Long.getDateTimeFromSecond(pattern: String = DEFAULT_PATTERN): String {
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
    // threads.
    val format = SimpleDateFormat(pattern, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)
    }
    // Date expects milliseconds, so seconds are scaled first; for example 1 becomes 1000.
    return format.format(Date(this * 1000))
}

/**
 * 将long millisecond 转换成指定格式时间
 * @receiver Long
 * @param pattern String
 * @return String
 */
fun Long.getDateTimeFromMilliSecond(pattern: String = DEFAULT_PATTERN): String {
    val format = SimpleDateFormat(pattern, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)
    }
    return format.format(Date(this))
}
