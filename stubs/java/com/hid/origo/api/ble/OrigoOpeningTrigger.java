// Stand-in for the HID Origo SDK's OrigoOpeningTrigger (the SDK is not served here): base of what decides when to open a reader.
package com.hid.origo.api.ble;

import com.hid.origo.api.OrigoReaderConnectionController;

import java.util.ArrayList;
import java.util.List;

/** Given the reader controller when the API is initialized with a scan configuration holding it. */
public abstract class OrigoOpeningTrigger {
    private OrigoReaderConnectionController readerConnectionController;

    public void setReaderConnectionController(OrigoReaderConnectionController controller) {
        readerConnectionController = controller;
    }

    /** Readers in range, strongest first; empty before the API is initialized. */
    protected List<OrigoReader> getReadersInRange() {
        return readerConnectionController != null ? readerConnectionController.getReadersInRange()
                : new ArrayList<>();
    }

    /** The outcome reaches the registered OrigoReaderConnectionListeners. */
    protected void openReader(OrigoReader reader) {
        if (readerConnectionController != null) {
            readerConnectionController.openReader(reader, getOpeningType());
        }
    }

    protected OrigoOpeningType getOpeningType() {
        return OrigoOpeningType.APPLICATION_SPECIFIC;
    }
}
