// Stand-in for the HID Origo SDK's OrigoReaderConnectionController (the SDK is not served here): scanning, HCE and reader openings of a device with no radio.
package com.hid.origo.api;

import android.os.Handler;
import android.os.Looper;

import com.hid.origo.api.ble.OrigoOpeningResult;
import com.hid.origo.api.ble.OrigoOpeningStatus;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;
import com.hid.origo.api.ble.OrigoReaderConnectionCallback;
import com.hid.origo.api.ble.OrigoReaderConnectionListener;
import com.hid.origo.api.ble.OrigoScanConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * No reader is ever in range unless one is placed there with addReaderInRange (a test drives
 * that). Opening results reach the registered OrigoReaderConnectionListeners on the main thread.
 */
public class OrigoReaderConnectionController {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OrigoMobileKeys mobileKeys;
    private final OrigoScanConfiguration scanConfiguration;
    private final List<OrigoReader> readersInRange = new ArrayList<>();
    private boolean scanning;
    private boolean hceEnabled;

    OrigoReaderConnectionController(OrigoMobileKeys mobileKeys, OrigoScanConfiguration scanConfiguration) {
        this.mobileKeys = mobileKeys;
        this.scanConfiguration = scanConfiguration;
    }

    public synchronized void startScanning() {
        scanning = true;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized void enableHce() {
        hceEnabled = true;
    }

    public synchronized boolean isHceEnabled() {
        return hceEnabled;
    }

    public OrigoScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public synchronized void addReaderInRange(OrigoReader reader) {
        readersInRange.add(reader);
    }

    /** Readers seen while scanning, strongest signal first; empty when not scanning. */
    public synchronized List<OrigoReader> getReadersInRange() {
        List<OrigoReader> seen = new ArrayList<>();
        if (scanning) {
            seen.addAll(readersInRange);
            seen.sort(Comparator.comparingInt(OrigoReader::getRssi).reversed());
        }
        return seen;
    }

    /** Opening needs a mobile key and the reader in range; otherwise listeners hear it failed. */
    public void openReader(final OrigoReader reader, final OrigoOpeningType openingType) {
        final OrigoOpeningStatus status;
        if (mobileKeys.listMobileKeys().isEmpty()) {
            status = OrigoOpeningStatus.NO_MOBILE_KEY;
        } else if (!getReadersInRange().contains(reader)) {
            status = OrigoOpeningStatus.READER_OUT_OF_RANGE;
        } else {
            status = OrigoOpeningStatus.SUCCESS;
        }
        mainHandler.post(() -> {
            for (OrigoReaderConnectionListener listener : OrigoReaderConnectionCallback.getRegisteredListeners()) {
                if (status == OrigoOpeningStatus.SUCCESS) {
                    listener.onReaderConnectionOpened(reader, openingType);
                    listener.onReaderConnectionClosed(reader, new OrigoOpeningResult(openingType, status));
                } else {
                    listener.onReaderConnectionFailed(reader, openingType, status);
                }
            }
        });
    }
}
