/*
 * Lets a RecyclerView row be swiped left or right without ItemTouchHelper ever dismissing it. The
 * row's foreground view follows the finger and then springs back, and a release past a quarter of
 * the list width is reported to the SwipeItemTouchCallbackListener with a short vibration.
 * onChildDraw raises the shared mSwipeBack flag and installs a touch listener on the RecyclerView
 * holding the current offset, and convertToAbsoluteDirection consumes that flag by returning no
 * direction. The drawing hooks act on SwipeViewHolder.foreground only and return early for holders
 * whose enableSwipe() is false.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final String TAG = SwipeItemTouchCallback.class.getName();

    private Vibrator                    mVibrator;
    private SwipeItemTouchCallbackListener mListener;
    /**
     * Shared between onChildDraw, the touch listener and convertToAbsoluteDirection; while true,
     * the next direction lookup reports no allowed movement.
     */
    private boolean                     mSwipeBack = false;

    public SwipeItemTouchCallback(int dragDirs, int swipeDirs, Context context, SwipeItemTouchCallbackListener listener ) {
        super(dragDirs, swipeDirs);
        mListener = listener;

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Every move is reported as accepted, but the adapter is not changed here.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    /**
     * Left empty because the swipe result is delivered from the touch listener in setTouchListener
     * instead.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder, passed when selection ends, counts as allowed here and then only logs.
        if(!shouldAllowSwipe(viewHolder)){
            return;
        }
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
            // Only the foreground is lifted, so the background stays in place behind it.
            getDefaultUIUtil().onSelected(holder.foreground);
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(!shouldAllowSwipe(viewHolder)){
            return;
        }
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
            getDefaultUIUtil().onDrawOver(c, recyclerView, holder.foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(!shouldAllowSwipe(viewHolder)){
            return;
        }

        // Called on each frame of the gesture, so the touch listener is reinstalled with the
        // newest dX every time.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE || actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mSwipeBack = true;
            setTouchListener(recyclerView, viewHolder, dX);
        }
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
            // Moving the foreground by dX uncovers the background view underneath.
            getDefaultUIUtil().onDraw(c, recyclerView, holder.foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if(!shouldAllowSwipe(viewHolder)){
            return;
        }
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
            getDefaultUIUtil().clearView(holder.foreground);
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection){
        // Returning 0 clears the movement flags, so ItemTouchHelper sees no allowed direction and
        // animates the row back instead of completing the swipe. The flag is reset, so only one
        // lookup is blocked.
        if (mSwipeBack) {
            mSwipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    private void setTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder holder, final float dX) {
        if(!shouldAllowSwipe(holder)){
            return;
        }
        if (holder instanceof SwipeViewHolder) {
            // setOnTouchListener replaces any earlier listener, so only the last captured dX is
            // judged.
            recyclerView.setOnTouchListener((v, event) -> {
                // Release, cancel or a new press ends the gesture and triggers the threshold
                // check.
                mSwipeBack = event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_DOWN;
                if (mSwipeBack) {
                    // The threshold is a quarter of the width with integer division. For width
                    // 1080 it is 270, so dX -300 reports LEFT, dX 300 reports RIGHT and dX 200
                    // reports nothing.
                    if (dX < -(recyclerView.getWidth() / 4)) {
                        vibrate();
                        mListener.onSwiped(holder, ItemTouchHelper.LEFT);
                    } else if (dX > (recyclerView.getWidth() / 4)) {
                        vibrate();
                        mListener.onSwiped(holder, ItemTouchHelper.RIGHT);
                    }
                } else {
                    mSwipeBack = false;
                }
                // Returning false leaves the event to the RecyclerView and ItemTouchHelper.
                return false;
            });
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    private void vibrate() {
        // VibrationEffect exists only from API 26; older devices use the millisecond overload,
        // here 5 ms instead of 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(5);
        }
    }

    /**
     * Holders that are not SwipeViewHolder are allowed, so they reach the type checks that log
     * instead of drawing.
     */
    private boolean shouldAllowSwipe(RecyclerView.ViewHolder holder){
        if (holder instanceof SwipeViewHolder) {
            return ((SwipeViewHolder) holder).enableSwipe();
        }
        return true;
    }

    public interface SwipeItemTouchCallbackListener {
        void onSwiped(RecyclerView.ViewHolder holder, int direction);
    }
}
