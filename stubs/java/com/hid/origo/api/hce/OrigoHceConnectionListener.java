// Stand-in for the HID Origo SDK's OrigoHceConnectionListener (the SDK is not served here): NFC card-emulation session events.
package com.hid.origo.api.hce;

import com.hid.origo.api.OrigoReaderConnectionInfoType;

public interface OrigoHceConnectionListener {
    void onHceSessionOpened();

    void onHceSessionInfo(OrigoReaderConnectionInfoType infoType);

    void onHceSessionClosed(int closeCode);
}
