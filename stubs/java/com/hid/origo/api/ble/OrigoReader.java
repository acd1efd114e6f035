// Stand-in for the HID Origo SDK's OrigoReader (the SDK is not served here): a lock reader by name with its signal strength.
package com.hid.origo.api.ble;

public class OrigoReader {
    private final String name;
    private final int rssi;

    public OrigoReader(String name, int rssi) {
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return name + " (" + rssi + " dBm)";
    }
}
