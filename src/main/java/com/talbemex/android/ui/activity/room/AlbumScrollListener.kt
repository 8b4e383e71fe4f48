package com.talbemex.android.ui.activity.room

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Re-invalidates the span assignments of the album list once scrolling stops and the second item
 * is the first completely visible one in any of the three spans.
 */
class AlbumScrollListener(private val layoutManager: StaggeredGridLayoutManager) :
        RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Holds one slot per span, and only three are read, so the layout manager is expected to
        // have three spans.
        val lastPositions = IntArray(3)
        layoutManager.findFirstCompletelyVisibleItemPositions(lastPositions)
        val stopped = RecyclerView.SCROLL_STATE_IDLE == newState
        // True when item 1 is first fully visible in any span; -1 means a span has none.
        val atBottom = lastPositions[0] == 1 || lastPositions[1] == 1 || lastPositions[2] == 1
        //如果第一个完全可见的item是第二个，且recyclerview不再滚动
        if (stopped && atBottom) {
            //保持布局不变
            layoutManager.invalidateSpanAssignments()
        }
    }
}
