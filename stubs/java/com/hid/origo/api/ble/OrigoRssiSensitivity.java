// Stand-in for the HID Origo SDK's OrigoRssiSensitivity (the SDK is not served here): how weak a reader signal may be.
package com.hid.origo.api.ble;

public enum OrigoRssiSensitivity {
    LOW,
    NORMAL,
    HIGH
}
