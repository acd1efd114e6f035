// Stand-in for the HID Origo SDK's OrigoTapOpeningTrigger (the SDK is not served here): opens on a tap gesture; no sensor here, so it never fires by itself.
package com.hid.origo.api.ble;

import android.content.Context;

public class OrigoTapOpeningTrigger extends OrigoOpeningTrigger {
    public OrigoTapOpeningTrigger(Context context) {
    }

    @Override
    protected OrigoOpeningType getOpeningType() {
        return OrigoOpeningType.TAP;
    }
}
