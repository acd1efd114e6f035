package com.tordeno.android.golfer.sharemobilekey.listeners;

/**
 * Supplies the range of the day-count picker in GuestDateRangeView.
 */
public interface GuestDateRangeViewListener {
    int minStayDayCount();
    int maxStayDayCount();
}
