/*
 * Scroll listener for a staggered grid: once scrolling stops, and item 1 is the first fully
 * visible item in any of the first three spans, it makes the layout manager recompute span
 * assignments.
 */
package com.talbemex.android.ui.fragment.room

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class AlbumScrollListener(private val layoutManager: StaggeredGridLayoutManager) : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // One slot per span, sized for three spans; the layout manager fills each
                        // slot with that span's first fully visible position.
                        val intArray =
                                IntArray(3)
                        layoutManager.findFirstCompletelyVisibleItemPositions(intArray)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                                (intArray[0] == 1 || intArray[1] == 1 || intArray[2] == 1)
                        ) {
                                // Makes the next layout reassign items to spans from scratch.
                                layoutManager.invalidateSpanAssignments()
                        }
                }
        }
