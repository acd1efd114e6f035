// Stand-in for the HID Origo SDK's OrigoMobileKeys (the SDK is not served here): endpoint setup/update and the keys it holds, no server.
package com.hid.origo.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Results reach the callbacks later on the main thread. Setup needs a non-empty invitation code;
 * an update of a set-up endpoint issues its key. Until then the key list is empty.
 */
public class OrigoMobileKeys {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> keys = new ArrayList<>();
    private boolean endpointSetupComplete;

    OrigoMobileKeys() {
    }

    public void applicationStartup(final OrigoMobileKeysCallback callback) {
        mainHandler.post(callback::handleMobileKeysTransactionCompleted);
    }

    public synchronized boolean isEndpointSetupComplete() {
        return endpointSetupComplete;
    }

    public void endpointSetup(final OrigoMobileKeysCallback callback, String invitationCode) {
        if (invitationCode == null || invitationCode.trim().isEmpty()) {
            fail(callback, "No invitation code");
            return;
        }
        synchronized (this) {
            endpointSetupComplete = true;
        }
        mainHandler.post(callback::handleMobileKeysTransactionCompleted);
    }

    public void endpointUpdate(final OrigoMobileKeysProgressCallback callback) {
        synchronized (this) {
            if (!endpointSetupComplete) {
                fail(callback, "Endpoint is not set up");
                return;
            }
            if (keys.isEmpty()) {
                keys.add("mobile-key-1");
            }
        }
        mainHandler.post(() -> {
            callback.handleMobileKeysTransactionProgress(new OrigoProgressEvent("keys updated"));
            callback.handleMobileKeysTransactionCompleted();
        });
    }

    /** Identifiers of the keys this endpoint holds. */
    public synchronized List<String> listMobileKeys() {
        return new ArrayList<>(keys);
    }

    private void fail(final OrigoMobileKeysCallback callback, String message) {
        final OrigoMobileKeysException exception = new OrigoMobileKeysException(message);
        mainHandler.post(() -> callback.handleMobileKeysTransactionFailed(exception));
    }
}
