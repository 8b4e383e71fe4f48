/*
 * Orders elements ascending by AssetBean sort. Any non-AssetBean element throws ClassCastException
 * at the cast.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

class ProductSortComparator1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AssetBean).sort, (o2 as AssetBean).sort)
    }
}
