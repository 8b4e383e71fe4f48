/*
 * Orders rooms by their latestRecord's endedAt, largest first; rooms with no latestRecord or
 * endedAt compare as null and sort last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByLatestEndedAtDescending : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.latestRecord?.endedAt, o1.latestRecord?.endedAt)
    }
}
