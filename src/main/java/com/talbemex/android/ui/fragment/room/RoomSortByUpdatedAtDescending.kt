/*
 * Orders rooms by updatedAt, largest first: the swapped compareValues arguments reverse the order
 * and put nulls last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByUpdatedAtDescending : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.updatedAt, o1.updatedAt)
    }
}
