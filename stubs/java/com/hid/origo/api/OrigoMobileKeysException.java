// Stand-in for the HID Origo SDK's OrigoMobileKeysException (the SDK is not served here): why a mobile keys transaction failed.
package com.hid.origo.api;

public class OrigoMobileKeysException extends Exception {
    public OrigoMobileKeysException(String message) {
        super(message);
    }
}
