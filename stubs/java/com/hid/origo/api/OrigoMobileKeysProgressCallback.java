// Stand-in for the HID Origo SDK's OrigoMobileKeysProgressCallback (the SDK is not served here): a transaction callback with progress.
package com.hid.origo.api;

public interface OrigoMobileKeysProgressCallback extends OrigoMobileKeysCallback {
    void handleMobileKeysTransactionProgress(OrigoProgressEvent event);
}
