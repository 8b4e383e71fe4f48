/*
 * Orders rooms by lastAppointmentAt, largest first: the swapped compareValues arguments reverse
 * the order, so null values sort last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByLastAppointmentAtDescending : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.lastAppointmentAt, o1.lastAppointmentAt)
    }
}
