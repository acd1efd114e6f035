/*
 * Gives each item its left, right and bottom margin, and a top margin only to items in the first
 * row, so consecutive items are separated by a single bottom margin. A grid span above zero makes
 * the first row the first span positions. The four-argument constructor leaves the span at zero,
 * meaning a single-column list.
 */
package com.tordeno.android.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds fixed margins around the items of a RecyclerView.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mLeftMargin;
    private int mTopMargin;
    private int mBottomMargin;
    private int mRightMargin;
    /**
     * The number of columns; 0, as left by the four-argument constructor, selects list behaviour.
     */
    private int mGridSpan;

    public SpacingItemDecoration(int left, int top, int bottom, int right) {
        this.mLeftMargin = left;
        this.mTopMargin = top;
        this.mBottomMargin = bottom;
        this.mRightMargin = right;
    }

    public SpacingItemDecoration(int left, int top, int bottom, int right, int gridSpan) {
        this.mLeftMargin = left;
        this.mTopMargin = top;
        this.mBottomMargin = bottom;
        this.mRightMargin = right;
        this.mGridSpan = gridSpan;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // add top margin only for the first item (or first grid row) to avoid double space between items
        if(mGridSpan > 0) {
            // With a span of 3, adapter positions 0, 1 and 2 get the top margin, and positions 3
            // onward do not.
            if (parent.getChildAdapterPosition(view) <= mGridSpan - 1) {
                outRect.top = mTopMargin;
            }
        }
        else {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mTopMargin;
            }
        }
        // These three margins apply to every item, including the first row.
        outRect.left = mLeftMargin;
        outRect.right = mRightMargin;
        outRect.bottom = mBottomMargin;
    }
}
