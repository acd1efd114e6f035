package com.tordeno.android.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.tordeno.android.location.ApplicationPS;

/**
 * The hidden switch of the debug mode: five taps and then a long press, within five seconds, turn it on or off
 * ("debug_mode_on"); the app then loads the test config instead of the production one.
 */
public class DebugModeGestureListener implements GestureDetector.OnGestureListener {
    static final int TAPS = 5;
    static final long WINDOW_MS = 5000;

    private final Activity activity;
    private int taps;
    private long firstTapAt;

    public DebugModeGestureListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        long now = System.currentTimeMillis();
        if (taps == 0 || now - firstTapAt > WINDOW_MS) {
            taps = 0;
            firstTapAt = now;
        }
        taps++;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        boolean armed = taps >= TAPS && System.currentTimeMillis() - firstTapAt <= WINDOW_MS;
        taps = 0;
        if (!armed)
            return;
        ApplicationPS app = ApplicationPS.getInstance();
        app.debugEnabled = !app.debugEnabled;
        activity.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Activity.MODE_PRIVATE).edit()
                .putBoolean("debug_mode_on", app.debugEnabled).apply();
        Toast.makeText(activity, app.debugEnabled ? "Debug mode on" : "Debug mode off", Toast.LENGTH_SHORT).show();
        app.getRemoteConfig();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
