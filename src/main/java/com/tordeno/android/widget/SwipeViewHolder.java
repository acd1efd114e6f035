/*
 * Holds the two stacked views of a swipeable row, looked up by id in the item view, so
 * SwipeItemTouchCallback can move the foreground over the background.
 */
package com.tordeno.android.widget;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;

public class SwipeViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = SwipeViewHolder.class.getName();

    /**
     * Either stays null, with a warning logged, when the item view lacks the matching id.
     */
    public View foreground, background;

    /**
     * Initialize SwipeViewHolder
     * @param itemView: item view expected to contain the View(s):
     *  - R.id.background_view: Background View
     *  - R.id.foreground_view: Foreground View
     */
    public SwipeViewHolder(@NonNull View itemView) {
        super(itemView);

        if (itemView.findViewById(R.id.background_view) != null) {
            background = itemView.findViewById(R.id.background_view);
        } else {
            Log.w(TAG, "background is null, make sure you have a view with id background_view");
        }

        if (itemView.findViewById(R.id.foreground_view) != null) {
            foreground = itemView.findViewById(R.id.foreground_view);
        } else {
            Log.w(TAG, "foreground is null, make sure you have a view with id foreground_view");
        }
    }

    /**
     * Subclasses can return false to make SwipeItemTouchCallback skip drawing and swipe tracking
     * for this row.
     */
    public boolean enableSwipe(){
        return true;
    }
}
