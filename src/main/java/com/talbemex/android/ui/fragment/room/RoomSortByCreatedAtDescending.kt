/*
 * Orders rooms by createdAt, largest first: swapping the compareValues arguments reverses the
 * natural order and puts nulls last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByCreatedAtDescending : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.createdAt, o1.createdAt)
    }
}
