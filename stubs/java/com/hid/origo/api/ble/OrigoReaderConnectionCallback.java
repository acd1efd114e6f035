// Stand-in for the HID Origo SDK's OrigoReaderConnectionCallback (the SDK is not served here): registers listeners for reader connection events.
package com.hid.origo.api.ble;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrigoReaderConnectionCallback {
    private static final List<OrigoReaderConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public OrigoReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoReaderConnectionListener listener) {
        listeners.add(listener);
    }

    public static List<OrigoReaderConnectionListener> getRegisteredListeners() {
        return listeners;
    }
}
