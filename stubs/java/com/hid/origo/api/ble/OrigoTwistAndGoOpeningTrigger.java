// Stand-in for the HID Origo SDK's OrigoTwistAndGoOpeningTrigger (the SDK is not served here): opens on a twist gesture; no sensor here, so it never fires by itself.
package com.hid.origo.api.ble;

import android.content.Context;

public class OrigoTwistAndGoOpeningTrigger extends OrigoOpeningTrigger {
    public OrigoTwistAndGoOpeningTrigger(Context context) {
    }

    @Override
    protected OrigoOpeningType getOpeningType() {
        return OrigoOpeningType.TWIST_AND_GO;
    }
}
