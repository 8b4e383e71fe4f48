/*
 * Sets item offsets for a RecyclerView whose items sit side by side. Each item gets the top, right
 * and bottom values, and only the item at adapter position 0 also gets the left value, so
 * consecutive items are parted by a single right gap. The constructors fill the four sides from
 * one value, from a side value plus a top-and-bottom value, or one by one.
 */
package com.talbemex.android.baselib.widget.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int right;
    private int top;
    private int bottom;

    public HorizontalSpacingItemDecoration(int spacing) {
        this.left = spacing;
        this.right = spacing;
        this.top = spacing;
        this.bottom = spacing;
    }

    public HorizontalSpacingItemDecoration(int spacing, int topAndBottom) {
        this.left = spacing;
        this.right = spacing;
        this.top = topAndBottom;
        this.bottom = topAndBottom;
    }

    public HorizontalSpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
        // A view with no adapter position yields -1 here, so it gets no left offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = left;
        }
    }
}
