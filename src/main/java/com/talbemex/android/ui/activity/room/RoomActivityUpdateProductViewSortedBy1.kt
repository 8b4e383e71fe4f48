/*
 * Orders items ascending by AssetBean sort; any item that is not an AssetBean fails the cast.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

import java.util.Comparator

class RoomActivityUpdateProductViewSortedBy1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as AssetBean).sort, (b as AssetBean).sort)

}
