/*
 * Orders rooms by modifiedAt, largest first: the swapped compareValues arguments reverse the order
 * and put nulls last.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

class RoomSortByModifiedAtDescending : Comparator<RoomBean> {

    override fun compare(o1: RoomBean, o2: RoomBean): Int {
        return compareValues(o2.modifiedAt, o1.modifiedAt)
    }
}
