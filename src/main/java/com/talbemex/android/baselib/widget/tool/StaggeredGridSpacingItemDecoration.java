/*
 * Sets item offsets for a RecyclerView grid. Every item gets the right and bottom values, and only
 * the items at adapter positions 0 to count - 1 get the top value. count is the number of leading
 * positions treated as the first row, and each constructor takes it along with one spacing value,
 * side and top-and-bottom values, or all four sides.
 */
package com.talbemex.android.baselib.widget.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StaggeredGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int right;
    private int top;
    private int bottom;
    private int count;

    public StaggeredGridSpacingItemDecoration(int spacing, int count) {
        this.left = spacing;
        this.right = spacing;
        this.top = spacing;
        this.bottom = spacing;
        this.count = count;
    }

    public StaggeredGridSpacingItemDecoration(int spacing, int topAndBottom, int count) {
        this.left = spacing;
        this.right = spacing;
        this.top = topAndBottom;
        this.bottom = topAndBottom;
        this.count = count;
    }

    public StaggeredGridSpacingItemDecoration(int left, int right, int top, int bottom, int count) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.count = count;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = right;
        outRect.bottom = bottom;
        int itemPosition = parent.getChildAdapterPosition(view);

        // Only the items of the first row get the top spacing
        for (int i = 0; i < count; i++) {
            // Example: count 3 gives the top offset to positions 0, 1 and 2; a count of 0 or less
            // gives it to none.
            if (itemPosition == i) {
                outRect.top = top;
            }
        }
    }
}
