/*
 * Keeps the staggered album grid laid out without gaps by asking the layout manager to reassign
 * spans when scrolling stops near the start.
 */
package com.talbemex.android.ui.fragment.room

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

//作用是让图集显示完整
class AlbumScrollListener(private val layoutManager: StaggeredGridLayoutManager) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // There is one slot per column, and each is filled with that column's first fully visible
        // position.
        val intArray = IntArray(3)
        layoutManager.findFirstCompletelyVisibleItemPositions(intArray)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (intArray[0] == 1 || intArray[1] == 1 || intArray[2] == 1) {
                layoutManager.invalidateSpanAssignments()
            }
        }
    }
}
