// Stand-in for the HID Origo SDK's OrigoScanMode (the SDK is not served here): the scanning trade-off.
package com.hid.origo.api.ble;

public enum OrigoScanMode {
    OPTIMIZE_POWER,
    OPTIMIZE_PERFORMANCE
}
