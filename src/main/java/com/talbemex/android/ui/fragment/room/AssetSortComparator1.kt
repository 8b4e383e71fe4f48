/*
 * Orders AssetBean items by their sort value; any other element type fails the cast.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.AssetBean

class AssetSortComparator1<T> : Comparator<T>{
    override fun compare(o1: T, o2: T) = compareValues((o1 as AssetBean).sort, (o2 as AssetBean).sort)
}
