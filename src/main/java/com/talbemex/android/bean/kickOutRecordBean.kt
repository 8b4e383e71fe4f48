/*
 * Pairs a live id with the time of a kick-out.
 */
package com.talbemex.android.bean

data class kickOutRecordBean(val liveId: Int, val kickOutTime: Long)
