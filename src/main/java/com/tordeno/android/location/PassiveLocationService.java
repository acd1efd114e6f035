/*
 * Runs a started service that turns configured passive zone entries into proximity alerts and, on
 * later start commands, into short bursts of GPS updates checked against tee and green points. The
 * zone entries are JSON strings loaded by setup, which runs from onCreate and again on each
 * "ReloadMenu" or "RemoteLocationConfigLoaded" local broadcast, replacing earlier alerts. setup
 * fills locationZones and locationManager, and startLocationUpdates and onLocationChanged read
 * them. Each start of updates ends through stopLocationUpdates: when no tee or green is within 500
 * m, or when the scheduled task fires after seven minutes. Reaching a configured hole position can
 * send an FB reminder, limited to one per hour.
 */
package com.tordeno.android.location;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordeno.android.golfer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PassiveLocationService extends Service implements LocationListener  {

    static final String TAG = "PassiveLocation";
    private LocationManager locationManager;
    public final PassiveLocationService thisService = this;

    /**
     * Metres, used both as the proximity alert radius and as the distance test in
     * onLocationChanged.
     */
    private static float ZONE_RADIUS = 100;
    private String[] locationZones;
    /**
     * Instance field, so the hourly limit here is separate from the static one in
     * RegionJobService; it starts at 0, so the first matching visit always passes.
     */
    private long lastFBReminderSentMs;

    private boolean isFirstStart = true;
    /**
     * True while GPS updates are requested; startLocationUpdates returns early while it is set, so
     * repeated start commands do not stack listeners.
     */
    private boolean locationServiceStarted = false;

    private ScheduledExecutorService scheduled;
    private ScheduledFuture<?> autoStopLocationUpdates;
    private BroadcastReceiver reloadReceiver, locationConfigReceiver;

    /**
     * Pending intents behind the current proximity alerts, kept so the next setup can cancel and
     * remove them before adding new ones.
     */
    private ArrayList<PendingIntent> monitoredZones = new ArrayList<PendingIntent>();

    // actions that already have a registered ProximityIntentReceiver
    private ArrayList<String> monitoredZoneNames = new ArrayList<String>();

    @Override
    public void onProviderDisabled(String provider) {
        // no-op
    }

    @Override
    public void onProviderEnabled(String provider) {
        // no-op
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // no-op
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Passive Data initializing.");

        // Both receivers only rerun setup, so new config or a menu reload replaces the alerts
        // without restarting the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                reloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        thisService.setup();
                    }
                }, new IntentFilter("ReloadMenu"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationConfigReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        thisService.setup();
                    }
                }, new IntentFilter("RemoteLocationConfigLoaded"));

        setup();

    }

    private void setup() {
        // Without fine location no zones are loaded, so locationZones stays null until a later
        // setup call finds the permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permissions", "ACCESS_FINE_LOCATION not granted. We won't be monitoring any passive locations.");
            return;
        }

        // Both branches read the same key and fall back to the same array resource; the flag only
        // picks which loader turns it into strings.
        if (!ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations")){
            locationZones = ApplicationPS.getInstance().getStringArray(
                "PacesetterPassiveLocations",
                getResources().getIdentifier("passive_location_zones", "array", this.getPackageName())
            );
        } else {
            locationZones = ApplicationPS.getInstance().getLocationArray(
                "PacesetterPassiveLocations",
                getResources().getIdentifier("passive_location_zones", "array", this.getPackageName())
            );
        }



        if (locationZones.length == 0) {
            Log.d(TAG, "No passive zones to enable! Bailing.");
            this.stopSelf();
        }

        // One executor for the life of the service; a later setup call keeps it, and onDestroy
        // shuts it down.
        if (scheduled == null)
            scheduled = Executors.newScheduledThreadPool(4);

        locationManager = (LocationManager) ApplicationPS.getInstance().getSystemService(Context.LOCATION_SERVICE);

        // Earlier alerts are cleared first so zones dropped from the new config stop firing; a
        // copy is iterated because the loop removes from monitoredZones.
        if (locationZones.length > 0) {
            ArrayList<PendingIntent> intentsToRemove = new ArrayList<PendingIntent>(monitoredZones);
            for (PendingIntent zoneIntent : intentsToRemove) {
                zoneIntent.cancel();
                locationManager.removeProximityAlert(zoneIntent);
                monitoredZones.remove(zoneIntent);
            }
        }

        ArrayList<String> holesInitialized = new ArrayList<String>();

        for (String zone: locationZones) {
            try {
                JSONObject entry = new JSONObject(zone);
                // Only holes 1 and 10 get proximity alerts; the other entries are used only by
                // onLocationChanged.
                if ((entry.getInt("number") != 1) && (entry.getInt("number") != 10) ) {
                    continue;
                }

                // One alert per hole number and course, e.g. "1|7"; a second entry for hole 1 of
                // course 7 with another tee is skipped.
                String holeKey = entry.getString("number") + "|" + entry.getString("course_id");
                if (holesInitialized.contains(holeKey)) {
                    continue;
                }

                // The action is the prefix resource plus the upper-cased tee name, so every hole
                // sharing a tee name shares one action and one receiver.
                String action = ApplicationPS.getInstance().getString(R.string.proximity_intent_prefix) + entry.getString("tee_name").toUpperCase();
                String callInfo = "passive-" + entry.getString("number") + entry.getString("tee_name") + "-" + entry.getString("course_id");
                Intent intent = new Intent(action);
                Bundle data = new Bundle();
                data.putString("code", callInfo);
                intent.putExtras(data);

                int flags = PendingIntent.FLAG_CANCEL_CURRENT;

                // The request code is the index of the first array entry equal to this string, and
                // FLAG_CANCEL_CURRENT replaces any existing pending intent for the same code and
                // action, so the extras always carry the current callInfo.
                PendingIntent proximityIntent = PendingIntent.getBroadcast(this, Arrays.asList(locationZones).indexOf(zone), intent, flags);
                monitoredZones.add(proximityIntent);

                try {
                    // An expiration of -1 keeps the alert until removeProximityAlert is called in
                    // a later setup.
                    locationManager.addProximityAlert(
                            entry.getDouble("tee_latitude"),
                            entry.getDouble("tee_longitude"),
                            ZONE_RADIUS,
                            -1,
                            proximityIntent
                    );
                } catch (SecurityException e) {
                    Log.i("permissions", "security exception trying to add a proximity alert for '" + callInfo + "'", e);
                }

                // A receiver is registered only the first time an action appears, so a reload does
                // not add a second receiver for the same tee name.
                if (!monitoredZoneNames.contains(action)) {
                    IntentFilter intentFilter = new IntentFilter(action);
                    ProximityIntentReceiver receiver = new ProximityIntentReceiver();
                    registerReceiver(receiver, intentFilter);
                }

                // Added on every pass, so the list can hold repeats; only its membership is ever
                // tested.
                monitoredZoneNames.add(action);

                holesInitialized.add(holeKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start command only follows onCreate, which has already run setup; each later
        // command starts GPS updates.
        if (!isFirstStart) {
            startLocationUpdates();
        }
        isFirstStart = false;

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and setup again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationConfigReceiver);
        if (scheduled != null)
            scheduled.shutdownNow();
    }

    /**
     * Precondition for onLocationChanged: locationZones must be set, which is why setup is retried
     * below.
     */
    public void startLocationUpdates() {
        if (locationServiceStarted) {
            return;
        }

        Log.d(TAG, "Starting location updates - passive.");

        if (locationManager == null) {
            Log.e(TAG, "LOCATION MANAGER IS NULL");
            locationManager = (LocationManager) ApplicationPS.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) // still null??
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permissions", "ACCESS_FINE_LOCATION not granted. We won't be starting location updates..");
            return;
        }

        // setup returned early if the permission came after onCreate, so the zones load now.
        if (locationZones == null)
            setup();

        try {
            // GPS with no minimum interval and a 5 m minimum distance, delivered on the main
            // looper, so onLocationChanged runs on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, this, this.getMainLooper());
        } catch (SecurityException e) {
            Log.i("permissions", "security exception trying to schedule location updates", e);
        }
        locationServiceStarted = true;

        if (scheduled == null)
            scheduled = Executors.newScheduledThreadPool(4);
        // The first run, after seven minutes, calls stopLocationUpdates, which cancels this
        // future, so in practice each start of updates lasts at most seven minutes.
        autoStopLocationUpdates = scheduled.scheduleAtFixedRate (new Runnable () {
            public void run() {
                thisService.stopLocationUpdates();
            }
        }, 7, 7, TimeUnit.MINUTES);

    }

    /**
     * Called from the main thread by onLocationChanged and from the executor thread by the
     * seven-minute task; removeUpdates is posted to the main looper in both cases.
     */
    public void stopLocationUpdates() {
        Log.d(TAG, "Stopping location updates - passive.");

        if (autoStopLocationUpdates != null)
            autoStopLocationUpdates.cancel(true);

        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Null when setup returned early for want of permission and no start followed.
                if (locationManager != null)
                    locationManager.removeUpdates(thisService);
                locationServiceStarted = false;
            }
        });
        // Cleared at once as well, so a start arriving before the posted runnable runs is not
        // blocked by the guard.
        locationServiceStarted = false;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Set again here because a fix can arrive after stopLocationUpdates cleared the flag but
        // before its posted removeUpdates ran.
        locationServiceStarted = true;
        Log.d(TAG, "Location Changed: " + location.toString());

        // Start value in metres, far above the 500 m stop threshold, so it only matters when some
        // point is closer.
        float nearest = 100000;

        for (String zone: locationZones) {
            try {
                JSONObject entry = new JSONObject(zone);

                // Entries with number 0 have no tee check, only a green check.
                if (entry.getInt("number") != 0) {
                    double latitude = entry.getDouble("tee_latitude");
                    double longitude = entry.getDouble("tee_longitude");

                    Location target = new Location("Point");
                    target.setLatitude(latitude);
                    target.setLongitude(longitude);

                    if (location.distanceTo(target) < ZONE_RADIUS) {
                        ApplicationPS.getInstance().sendLocation(
                                "course",
                                location.getLatitude(),
                                location.getLongitude(),
                                (double) location.getAccuracy()
                        );

                        String course_id = entry.getString("course_id");
                        if (course_id.length() > 0) {
                            trySendHoleFbReminder(entry.getInt("number"), "tee", course_id);
                        }

                        // A tee counts toward nearest only when it is already inside ZONE_RADIUS,
                        // while every green counts; e.g. a tee 300 m away with all greens 600 m
                        // away leaves nearest at 600 and stops updates.
                        if (location.distanceTo(target) < nearest) {
                            nearest = location.distanceTo(target);
                        }
                    }
                }
                double latitude = entry.getDouble("green_latitude");
                double longitude = entry.getDouble("green_longitude");

                Location target = new Location("Point");
                target.setLatitude(latitude);
                target.setLongitude(longitude);

                if (location.distanceTo(target) < ZONE_RADIUS) {
                    ApplicationPS.getInstance().sendLocation(
                            "course",
                            location.getLatitude(),
                            location.getLongitude(),
                            (double) location.getAccuracy()
                    );

                    String course_id = entry.getString("course_id");
                    if (course_id.length() > 0) {
                        trySendHoleFbReminder(entry.getInt("number"), "green", course_id);
                    }

                    // Being on a green ends the pass right away, skipping the nearest check, so
                    // updates never stop on a fix inside a green zone.
                    return;
                }

                if (location.distanceTo(target) < nearest) {
                    nearest = location.distanceTo(target);
                }

            } catch (JSONException e) {
                // just don't send a location if we can't parse the json.
            }
        }

        Log.d(TAG, "Nearest point distance: " + nearest);
        // E.g. the closest green 450 m away keeps updates running; 520 m stops them until the next
        // start command.
        if (nearest > 500) {
            Log.d(TAG, "Over 500.  Stopping location updates.");
            stopLocationUpdates();
        }
    }

    /**
     * Sends only when the visited hole and position ("tee" or "green") match the course config;
     * e.g. FBReminderHole 9 with FBReminderPosition "green" fires on reaching the green of hole 9
     * and not its tee.
     */
    private void trySendHoleFbReminder(int hole, String pos, String courseId) {
        // at most one reminder per hour
        if (Calendar.getInstance().getTimeInMillis() > this.lastFBReminderSentMs + DateUtils.HOUR_IN_MILLIS) {

            JSONObject courseConfig = ApplicationPS.getInstance().getDictionary("PacesetterCourseConfig");

            if (courseConfig != null) {

                try {
                    // A course with no config, or one missing FBReminderHole or FBReminderPosition,
                    // throws JSONException and sends nothing. Without FBReminderMessage the
                    // default message is sent.
                    JSONObject config = courseConfig.getJSONObject(courseId);

                    if (config != null) {

                        String defaultMsg = "Place your order now for the turn house";
                        int promptHole = config.getInt("FBReminderHole");
                        String promptSpot = config.getString("FBReminderPosition");
                        String promptMsg = config.optString("FBReminderMessage", null);
                        if (promptMsg != null)
                            defaultMsg = config.getString("FBReminderMessage");




                        if (hole == promptHole && promptSpot.contentEquals(pos)) {
                            // The time is stored before sending, so a later match within the hour
                            // is skipped even if this send fails.
                            this.lastFBReminderSentMs = Calendar.getInstance().getTimeInMillis();
                            ApplicationPS.sendFBReminder(defaultMsg, this);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
