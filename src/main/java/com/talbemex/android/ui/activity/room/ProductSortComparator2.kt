/*
 * Same ordering as ProductSortComparator1. Elements that are not AssetBean fail the cast with
 * ClassCastException.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

//按照sort升序排序
class ProductSortComparator2<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AssetBean).sort, (o2 as AssetBean).sort)
    }
}
