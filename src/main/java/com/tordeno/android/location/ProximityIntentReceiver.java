package com.tordeno.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the proximity alerts LocationService and PassiveLocationService register: the zone code travels in
 * the "code" extra and the platform adds whether the device is entering or leaving.
 */
public class ProximityIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("code");
        if (code == null) {
            return;
        }

        if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
            ApplicationPS.getInstance().didEnterRegion(code);
        } else {
            ApplicationPS.getInstance().didExitRegion(code);
        }
    }
}
