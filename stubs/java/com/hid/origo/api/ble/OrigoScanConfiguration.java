// Stand-in for the HID Origo SDK's OrigoScanConfiguration (the SDK is not served here): opening triggers and scan settings.
package com.hid.origo.api.ble;

import java.util.Arrays;
import java.util.List;

public class OrigoScanConfiguration {
    private final List<OrigoOpeningTrigger> openingTriggers;
    private final int lockServiceCode;
    private final boolean allowBackgroundScanning;
    private final OrigoRssiSensitivity rssiSensitivity;
    private OrigoScanMode scanMode = OrigoScanMode.OPTIMIZE_POWER;

    private OrigoScanConfiguration(Builder builder) {
        openingTriggers = Arrays.asList(builder.openingTriggers.clone());
        lockServiceCode = builder.lockServiceCode;
        allowBackgroundScanning = builder.allowBackgroundScanning;
        rssiSensitivity = builder.rssiSensitivity;
    }

    public List<OrigoOpeningTrigger> getOpeningTriggers() {
        return openingTriggers;
    }

    public int getLockServiceCode() {
        return lockServiceCode;
    }

    public boolean isAllowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public OrigoRssiSensitivity getRssiSensitivity() {
        return rssiSensitivity;
    }

    public OrigoScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(OrigoScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public static class Builder {
        private final OrigoOpeningTrigger[] openingTriggers;
        private final int lockServiceCode;
        private boolean allowBackgroundScanning;
        private OrigoRssiSensitivity rssiSensitivity = OrigoRssiSensitivity.NORMAL;

        public Builder(OrigoOpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setAllowBackgroundScanning(boolean allow) {
            allowBackgroundScanning = allow;
            return this;
        }

        public Builder setRssiSensitivity(OrigoRssiSensitivity sensitivity) {
            rssiSensitivity = sensitivity;
            return this;
        }

        public OrigoScanConfiguration build() {
            return new OrigoScanConfiguration(this);
        }
    }
}
