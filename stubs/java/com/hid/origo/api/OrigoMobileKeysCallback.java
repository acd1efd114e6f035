// Stand-in for the HID Origo SDK's OrigoMobileKeysCallback (the SDK is not served here): outcome of a mobile keys transaction.
package com.hid.origo.api;

public interface OrigoMobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(OrigoMobileKeysException exception);
}
