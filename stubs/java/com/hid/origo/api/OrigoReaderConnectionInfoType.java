// Stand-in for the HID Origo SDK's OrigoReaderConnectionInfoType (the SDK is not served here): kinds of HCE session info.
package com.hid.origo.api;

public enum OrigoReaderConnectionInfoType {
    SESSION_STARTED,
    KEY_SENT
}
