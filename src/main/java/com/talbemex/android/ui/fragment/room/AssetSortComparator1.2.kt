/*
 * Orders assets ascending by sort through compareValues, which ranks a null value before any
 * other.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.AssetBean
import kotlin.comparisons.compareValues

class AssetSortComparator1 : Comparator<AssetBean> {
        override fun compare(o1: AssetBean, o2: AssetBean): Int {
            return compareValues( o1.sort,  o2.sort)
        }
    }
