/*
 * Runs the GPS point check as a foreground service. On API 26 and up, onCreate enters the
 * foreground with a notification built from a config dictionary; fixes are then matched against
 * the "point" zone entries and reported through ApplicationPS as a zone code or as "unassigned". A
 * start command with "OPEN_APP" opens the main activity, "DISABLE_SERVICE" stops updates and
 * leaves the foreground, and any other non-null intent starts updates. Updates stop, and the
 * foreground ends, seven minutes after they start or when no point lies within 5 km. onCreate sets
 * the zones, executor and location manager that the other methods use.
 */
package com.tordeno.android.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tordeno.android.golfer.GolferMainActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OreoLocationService extends Service implements LocationListener {

    static final String TAG = "OreoLocationService";

    private boolean locationServiceStarted = false;

    private ScheduledExecutorService scheduled;
    private LocationManager locationManager;
    private ScheduledFuture<?> autoStopLocationUpdates;
    private String[] locationZones;
    /**
     * Kept so a later start can re-enter the foreground; it stays null below API 26.
     */
    private Notification notification;

    private final OreoLocationService thisService = this;

    public OreoLocationService() {

    }

    /**
     * Texts and icons come from the config dictionary under the keys BigContentTitle, BigText,
     * ContentText, ContentTitle, SubText, SmallIcon and LargeIcon. A missing dictionary is treated
     * as empty, so each value falls back to its default.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private Notification getNotification(){

        JSONObject jNotificationConfig = ApplicationPS.getInstance().getDictionary("PacesetterAndroidForegroundLocationServiceConfig");
        if( jNotificationConfig == null ){
            jNotificationConfig = new JSONObject();
        }

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "OreoLocationService";

        // The channel must exist before the builder uses its id, because API 26 notifications need
        // a channel.
        ApplicationPS.ensureNotificationChannel(notificationManager, NOTIFICATION_CHANNEL_ID, "Location Updates", true);

        Notification.Builder builder = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(jNotificationConfig.optString("BigContentTitle", "BigContentTitle"));
        bigTextStyle.bigText(jNotificationConfig.optString("BigText", "BigText"));

        builder.setStyle(bigTextStyle);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(jNotificationConfig.optString("ContentText", "ContextText"));
        builder.setContentTitle(jNotificationConfig.optString("ContentTitle", "ContentTitle"));
        builder.setSubText(jNotificationConfig.optString("SubText", "SubText"));

        String smallIconName = jNotificationConfig.optString("SmallIcon", "ic_launcher");
        String largeIconName = jNotificationConfig.optString("LargeIcon", "");
        // Icons are looked up by drawable resource name; getIdentifier returns 0 for an unknown
        // name.
        int iconId = getResources().getIdentifier(smallIconName, "drawable", getPackageName());
        builder.setSmallIcon(iconId);
        // The large icon is set only when a name is configured.
        if( largeIconName.isEmpty() == false ){
            int bitmapId = getResources().getIdentifier(largeIconName, "drawable", getPackageName());
            Bitmap icon = BitmapFactory.decodeResource(getResources(), bitmapId);
            builder.setLargeIcon(icon);
        }

        return builder.build();
    }

    /**
     * Builds an action whose PendingIntent starts this service with the given action string, for
     * onStartCommand to handle.
     */
    private Notification.Action CreateAction(String actionName, int resource, String title){
        Intent intent = new Intent(this, OreoLocationService.class);
        intent.setAction(actionName);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        return new Notification.Action(resource, title, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if( intent != null ) {
            // A missing action becomes an empty string, so it reaches the default branch and
            // starts updates.
            String action = intent.getAction() == null ? "" : intent.getAction();
            switch (action) {
                case "OPEN_APP":
                    GolferMainActivity.open(this);
                    break;
                case "DISABLE_SERVICE":
                    this.stopLocationUpdates();
                    this.stopForeground(true);
                    break;
                default:
                    Log.i(TAG, "Starting OreoLocationService");
                    // A start after the auto-stop or DISABLE_SERVICE left the foreground must enter
                    // it again; onCreate does not run for a service that is still alive.
                    if (notification != null)
                        this.startForeground(OreoLocationService.class.getName().hashCode(), notification);
                    this.startLocationUpdates();
                    break;

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        // The notification id is the hash of the class name, the same value used in
        // onStartCommand, so both calls show a single notification.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = this.getNotification();
            int NOTIFICATION_ID = OreoLocationService.class.getName().hashCode();
            this.startForeground(NOTIFICATION_ID, notification);
        }

        locationZones = ApplicationPS.getInstance().getLocationZones();
        // Creates a fresh executor on each creation; it is shut down in onDestroy.
        scheduled = Executors.newScheduledThreadPool(4);
        locationManager = (LocationManager) ApplicationPS.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        this.thisService.stopForeground(true);
        scheduled.shutdownNow();
    }

    public void startLocationUpdates() {
        // This guard keeps the listener from being registered twice; stopLocationUpdates clears
        // it.
        if (locationServiceStarted) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permissions", "ACCESS_FINE_LOCATION not granted. We won't be starting location updates.");
            return;
        }

        try {
            // Uses GPS only, with no minimum interval, a 5 m minimum distance and callbacks on the
            // main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, this.thisService, this.getMainLooper());
        }
        catch (SecurityException ex) {
            Log.i("permissions", "Security exception trying to schedule location updates.", ex);
        }
        locationServiceStarted = true;

        if (scheduled == null) scheduled = Executors.newScheduledThreadPool(4);
        // Seven minutes after start, this stops updates and drops the foreground notification
        // while the service keeps running; the cancel inside stopLocationUpdates ends the repeat.
        autoStopLocationUpdates = scheduled.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisService.stopLocationUpdates();
                thisService.stopForeground(true);
            }
        }, 7, 7, TimeUnit.MINUTES);
    }

    public void stopLocationUpdates() {
        if (autoStopLocationUpdates != null) autoStopLocationUpdates.cancel(true);
        locationManager.removeUpdates(this);
        locationServiceStarted = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        locationServiceStarted = true;
        Log.d("New Location", "At Lat/Lng: " + location.getLatitude() + ", " + location.getLongitude());
        // Starts at 100000 m, so with no point entries the 5 km check stops updates.
        float nearestDistance = 100000;

        for(String zone : locationZones) {
            String[] parts = zone.split("\\|");
            // Point entries take the form point|code|latitude|longitude|radius, with the radius in
            // metres, since it is compared with distanceTo.
            if (parts[0].equals("point")) {
                String code = parts[1];
                double latitude = Double.parseDouble(parts[2]);
                double longitude = Double.parseDouble(parts[3]);
                Double radius = Double.valueOf(parts[4]);
                Log.d("Point Check", "Testing against Code/Lat/Lng/Radius: " + code + ", " + latitude + ", " + longitude + ", " + radius);
                Location zoneLocation = new Location("Point");
                zoneLocation.setLatitude(latitude);
                zoneLocation.setLongitude(longitude);
                Float distance = location.distanceTo(zoneLocation);
                Log.d("Point Check Result", "Distance from " + code + ": " + distance);
                // The first point within its radius is reported and ends the method; for example,
                // distance 30 with radius 50 sends that code.
                if (distance < radius) {
                    Log.d("Point Entry", "Entered location code: " + code);
                    ApplicationPS.getInstance().debugNotification("didEnterPoint", code);
                    ApplicationPS.getInstance().sendLocation(
                            code,
                            Double.valueOf(location.getLatitude()),
                            Double.valueOf(location.getLongitude()),
                            Double.valueOf(location.getAccuracy()));
                    return;
                } else if (location.distanceTo(zoneLocation) < nearestDistance) {
                    nearestDistance = location.distanceTo(zoneLocation);
                }
            }
        }

        // If the nearest point is beyond 5000 m, updates stop and the service leaves the
        // foreground; otherwise, with the nearest point say 1200 m away, the fix is sent as
        // "unassigned".
        if (nearestDistance > 5000) {
            this.stopLocationUpdates();
            this.thisService.stopForeground(true);
        }
        else {
            ApplicationPS.getInstance().sendLocation(
                    "unassigned",
                    Double.valueOf(location.getLatitude()),
                    Double.valueOf(location.getLongitude()),
                    Double.valueOf(location.getAccuracy()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
