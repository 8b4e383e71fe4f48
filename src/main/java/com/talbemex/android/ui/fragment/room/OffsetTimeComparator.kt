/*
 * Orders chat messages ascending by offsetTime, so earlier offsets come first; equal offsets
 * compare as 0.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomImMsgBean
import kotlin.comparisons.compareValues

/**
 * 按时间大小排序
 */
class OffsetTimeComparator : Comparator<RoomImMsgBean> {

    override fun compare(o1: RoomImMsgBean, o2: RoomImMsgBean): Int {
        return compareValues(o1.offsetTime, o2.offsetTime)
    }
}
