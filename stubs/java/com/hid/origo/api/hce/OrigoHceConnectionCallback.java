// Stand-in for the HID Origo SDK's OrigoHceConnectionCallback (the SDK is not served here): registers listeners for HCE session events.
package com.hid.origo.api.hce;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** No NFC reader talks to this device, so events come only from whoever calls the registered listeners. */
public class OrigoHceConnectionCallback {
    private static final List<OrigoHceConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public OrigoHceConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoHceConnectionListener listener) {
        listeners.add(listener);
    }

    public static List<OrigoHceConnectionListener> getRegisteredListeners() {
        return listeners;
    }
}
