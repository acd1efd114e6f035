package com.tordeno.android.util;

import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoReader;

import java.util.List;

/** Opens the door whose reader is closest (strongest signal) when asked, and tells whether any was in range. */
public class HIDMobileAccessClosestLockTrigger extends OrigoOpeningTrigger {

    public interface LockInRangeListener {
        void onLockInRange(boolean inRange);
    }

    private final LockInRangeListener listener;

    public HIDMobileAccessClosestLockTrigger(LockInRangeListener listener) {
        this.listener = listener;
    }

    public void openClosestReader() {
        List<OrigoReader> readers = getReadersInRange();
        listener.onLockInRange(!readers.isEmpty());
        if (!readers.isEmpty())
            openReader(readers.get(0));
    }
}
