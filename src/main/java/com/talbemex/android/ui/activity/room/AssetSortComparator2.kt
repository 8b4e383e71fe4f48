/*
 * Orders elements by ascending AssetBean sort value; any element that is not an AssetBean throws
 * ClassCastException.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

class AssetSortComparator2<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AssetBean).sort, (o2 as AssetBean).sort)
    }
}
