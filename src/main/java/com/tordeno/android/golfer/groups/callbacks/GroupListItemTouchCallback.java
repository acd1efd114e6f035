/*
 * Handles swipes on group list rows without ever letting ItemTouchHelper complete a dismiss: the
 * row always springs back, and the listener is told of a swipe only when the touch ends past a
 * quarter of the list width. Only each holder's foregroundView is moved and drawn, so whatever the
 * holder shows behind it (chosen by updateSwipeActionView) is revealed while dragging. mSwipeBack
 * is shared between onChildDraw, the RecyclerView touch listener and convertToAbsoluteDirection,
 * which reads and clears it to report no direction so the helper animates the row back. Every
 * swipe or drag frame reinstalls the touch listener so it holds the latest dX.
 */
package com.tordeno.android.golfer.groups.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.groups.adapters.GroupListAdapter;

public class GroupListItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Fetched once in the constructor; vibrate() calls it with no null check.
     */
    private Vibrator mVibrator;
    private GroupListItemTouchCallbackListener mListener;
    /**
     * True while the next release should snap back rather than dismiss; cleared after one read in
     * convertToAbsoluteDirection.
     */
    private boolean mSwipeBack = false;

    public GroupListItemTouchCallback(int dragDirs, int swipeDirs, Context context, GroupListItemTouchCallbackListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returns true without moving any data, so dragging never reorders the list here.
        return true;
    }

    /**
     * Header rows have no foreground view, so they are not swiped.
     */
    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The cast expects every holder to be a GroupListAdapter.ViewHolder; rows with a
        // foreground view get the swipe directions passed to the constructor.
        return ((GroupListAdapter.ViewHolder) viewHolder).foregroundView == null ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    /**
     * Left empty because swipes reach mListener from the touch listener set in setTouchListener
     * instead.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // no-op
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The helper passes null when the selection ends, so only a real holder's foreground is
        // marked selected.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((GroupListAdapter.ViewHolder) viewHolder).foregroundView;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((GroupListAdapter.ViewHolder) viewHolder).foregroundView;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Re-armed on every frame, so convertToAbsoluteDirection returns 0 at release however far
        // the row moved.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE || actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mSwipeBack = true;
            // Called per frame, replacing the previous touch listener so its lambda sees this
            // frame's dX.
            setTouchListener(recyclerView, viewHolder, dX);
        }
        final RelativeLayout foregroundView = ((GroupListAdapter.ViewHolder) viewHolder).foregroundView;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((GroupListAdapter.ViewHolder) viewHolder).foregroundView;
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (mSwipeBack) {
            mSwipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * The sign of dX also picks the holder's action view: negative dX means the row moves left.
     */
    private void setTouchListener(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX) {
        ((GroupListAdapter.ViewHolder) viewHolder).updateSwipeActionView(dX < 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        recyclerView.setOnTouchListener((v, event) -> {
            // Up, cancel and down end a gesture and arm the snap-back; any other action, such as a
            // move, leaves it false.
            mSwipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN;
            if (mSwipeBack) {
                // Integer division sets the threshold: width 1080 gives 270, so dX -300 reports
                // LEFT, dX -200 reports nothing and the row just returns.
                if (dX < -(recyclerView.getWidth() / 4)) {
                    vibrate();
                    mListener.onSwiped(viewHolder, ItemTouchHelper.LEFT);
                } else if (dX > (recyclerView.getWidth() / 4)) {
                    vibrate();
                    mListener.onSwiped(viewHolder, ItemTouchHelper.RIGHT);
                }
            } else {
                mSwipeBack = false;
            }
            // Returning false leaves the event unconsumed, so the RecyclerView goes on handling it
            // as usual.
            return false;
        });
    }

    /**
     * A 10 ms pulse; API 26 and later use VibrationEffect, older releases the plain duration
     * overload.
     */
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(10);
        }
    }

    /**
     * Receives the swiped holder and ItemTouchHelper.LEFT or RIGHT.
     */
    public interface GroupListItemTouchCallbackListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }
}
