/*
 * Sets item offsets for a RecyclerView of stacked items. Every item gets the left, right and
 * bottom values, only adapter position 0 gets the top value, and the last position gets lastBottom
 * added to its bottom. The constructors fill the sides from one value, from side and
 * top-and-bottom values, or one by one, and the five-argument form also sets lastBottom.
 */
package com.talbemex.android.baselib.widget.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Extra space below the last item only; stays 0 unless the five-argument constructor sets it.
     */
    private int lastBottom = 0;

    public LinearSpacingItemDecoration(int spacing) {
        this.left = spacing;
        this.right = spacing;
        this.top = spacing;
        this.bottom = spacing;
    }

    public LinearSpacingItemDecoration(int spacing, int topAndBottom) {
        this.left = spacing;
        this.right = spacing;
        this.top = topAndBottom;
        this.bottom = topAndBottom;
    }

    public LinearSpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public LinearSpacingItemDecoration(int left, int right, int top, int bottom, int lastBottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.lastBottom = lastBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = top;
        }
        // Example: with 5 items, bottom 10 and lastBottom 40, position 4 gets a bottom offset of
        // 50. requireNonNull throws NullPointerException if no adapter is attached.
        if(parent.getChildAdapterPosition(view) == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1){
            outRect.bottom = bottom + lastBottom;
        }
    }
}
