// Stand-in for the HID Origo SDK's OrigoProgressEvent (the SDK is not served here): one step of a running transaction.
package com.hid.origo.api;

public class OrigoProgressEvent {
    private final String description;

    public OrigoProgressEvent(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
