// Stand-in for the HID Origo SDK's OrigoMobileKeysApi (the SDK is not served here): the process-wide entry that holds keys and reader controller.
package com.hid.origo.api;

import android.content.Context;

import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoScanConfiguration;

public class OrigoMobileKeysApi {
    private static OrigoMobileKeysApi instance;

    private OrigoMobileKeys mobileKeys;
    private OrigoReaderConnectionController readerConnectionController;
    private boolean initialized;

    private OrigoMobileKeysApi() {
    }

    public static synchronized OrigoMobileKeysApi getInstance() {
        if (instance == null) {
            instance = new OrigoMobileKeysApi();
        }
        return instance;
    }

    /**
     * Without a context or an application id the API stays uninitialized. The scan configuration's
     * opening triggers are given the reader controller.
     */
    public synchronized void initialize(Context context, OrigoApiConfiguration configuration,
                                        OrigoScanConfiguration scanConfiguration, String tag) {
        if (initialized) {
            return;
        }
        if (context == null || configuration == null || configuration.getApplicationId() == null
                || configuration.getApplicationId().isEmpty()) {
            return;
        }
        mobileKeys = new OrigoMobileKeys();
        readerConnectionController = new OrigoReaderConnectionController(mobileKeys, scanConfiguration);
        for (OrigoOpeningTrigger trigger : scanConfiguration.getOpeningTriggers()) {
            trigger.setReaderConnectionController(readerConnectionController);
        }
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public OrigoMobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public OrigoReaderConnectionController getOrigiReaderConnectionController() {
        return readerConnectionController;
    }
}
