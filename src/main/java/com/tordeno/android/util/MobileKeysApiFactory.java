package com.tordeno.android.util;

import com.hid.origo.api.OrigoMobileKeys;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.ble.OrigoScanConfiguration;

/** Gives the parts of the mobile-keys SDK that the app's key handling works through. */
public interface MobileKeysApiFactory {
    OrigoScanConfiguration getScanConfiguration();

    OrigoMobileKeys getMobileKeys();

    OrigoReaderConnectionController getReaderConnectionController();
}
