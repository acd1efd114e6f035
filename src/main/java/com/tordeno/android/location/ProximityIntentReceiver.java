package com.tordeno.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/** Receives the proximity alerts of the location zones (extra "code"): entering or leaving the zone. */
public class ProximityIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("code");
        if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false))
            ApplicationPS.getInstance().didEnterRegion(code);
        else
            ApplicationPS.getInstance().didExitRegion(code);
    }
}
