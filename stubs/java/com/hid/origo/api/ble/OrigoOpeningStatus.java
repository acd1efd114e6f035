// Stand-in for the HID Origo SDK's OrigoOpeningStatus (the SDK is not served here): how a reader opening ended.
package com.hid.origo.api.ble;

public enum OrigoOpeningStatus {
    SUCCESS,
    NO_MOBILE_KEY,
    READER_OUT_OF_RANGE
}
