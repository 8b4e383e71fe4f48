/*
 * Orders rooms by createdAt, largest first, the same way RoomSortByCreatedAtDescending does;
 * swapped compareValues arguments put nulls last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByCreatedAtDescending2 : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.createdAt, o1.createdAt)
    }
}
