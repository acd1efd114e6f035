// Stand-in for the HID Origo SDK's OrigoOpeningType (the SDK is not served here): what asked for a reader opening.
package com.hid.origo.api.ble;

public enum OrigoOpeningType {
    TAP,
    TWIST_AND_GO,
    APPLICATION_SPECIFIC
}
