/*
 * Draws a divider below each visible row of a RecyclerView. getItemOffsets reserves height pixels
 * under every item, and onDraw paints a greylight rectangle into that gap, from the left padding
 * plus inset to the right padding edge.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Util;

/** A thin line under each row of a vertical list, starting insetDp from the left. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int inset;
    private final int height;

    public DividerItemDecoration(Context context, int insetDp) {
        paint.setColor(context.getResources().getColor(R.color.greylight));
        inset = Util.pxFromDp(insetDp, context.getResources());
        // One dp rounded to pixels, but never less than 1, so the line cannot vanish on any
        // density.
        height = Math.max(1, Util.pxFromDp(1, context.getResources()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so rows are pushed apart by exactly the line's height.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans getBottom() to getBottom() + height, which is the gap reserved
            // above.
            c.drawRect(parent.getPaddingLeft() + inset, child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
