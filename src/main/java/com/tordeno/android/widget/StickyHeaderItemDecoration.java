/*
 * Draws a copy of the current section's header pinned over the top of a RecyclerView, and pushes
 * it upward when the next section's header scrolls into it. On every onDrawOver pass, the
 * StickyHeaderListener turns the first visible child's adapter position into a header position. A
 * fresh header view is then inflated, bound, measured against the list's size and drawn onto the
 * canvas, either at the top or shifted up. The listener supplies the layout, binds the data and
 * says which rows are headers; no header view is kept between frames.
 */
package com.tordeno.android.widget;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private StickyHeaderListener mListener;

    public StickyHeaderItemDecoration(RecyclerView parent, StickyHeaderListener listener) {
        mListener = listener;
        parent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return false;
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    /**
     * Runs after the rows are drawn, so the pinned header paints over them.
     */
    @Override public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Child 0 is the topmost laid-out row; it is null when the list has no children.
        View topChild = parent.getChildAt(0);

        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child with no adapter position, such as one being removed, gets no header for that
        // frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View currentHeader = getHeaderViewForItem(mListener.getHeaderPositionForItem(topChildPosition), parent);
        // The header is inflated detached and has no size until it is measured and laid out;
        // without this step, getBottom() below would be 0.
        fixLayoutSize(parent, currentHeader);
        // Looks for the row under the header's bottom edge; if that row is itself a header, the
        // two are touching and the pinned one must give way.
        View childInContact = getChildInContact(parent, currentHeader.getBottom());

        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(canvas, currentHeader, childInContact);
            return;
        }
        drawHeader(canvas, currentHeader);
    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // The offset is the next header's top minus this header's height, so its bottom meets the
        // next one's top. With next top 30 and height 48, the header is drawn at -18, partly off
        // screen.
        c.translate(0, (nextHeader.getTop() - currentHeader.getHeight()));
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child contains the point when top <= point < bottom. With contactPoint 48, a row
            // spanning 40..100 matches, while one spanning 0..48 does not.
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // This child overlaps the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Properly measures and layouts the top sticky header.
     *
     * @param parent ViewGroup: RecyclerView in this case.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is forced to the list's width, while height is left unbounded so the header takes
        // its own wanted height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        // getChildMeasureSpec removes the list's padding and applies the header's layout params.
        // These exist because inflate was given the parent as root.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // Laid out at 0,0, so the drawing position comes only from the canvas translation.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface StickyHeaderListener {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        /**
         * Tells onDrawOver whether the row touching the pinned header is a header, which triggers
         * the push-up.
         */
        boolean isHeader(int itemPosition);
    }
}
