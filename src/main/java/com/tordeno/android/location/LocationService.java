/*
 * Detects the user entering configured zones in three ways: proximity alerts for "region" and
 * "onproperty" entries, Bluetooth LE beacon monitoring for "beacon" entries, and GPS fixes matched
 * against "point" entries. Entries and exits are reported through ApplicationPS. Each entry is a
 * pipe-separated string whose first field is its type and whose second is its code. setup loads
 * the entries, replaces the proximity alerts and binds the beacon manager, whose connect callback
 * installs the notifier and starts beacon monitoring; setup runs at creation and again on the
 * local "ReloadMenu" and "RemoteLocationConfigLoaded" broadcasts. GPS updates start on each start
 * command after the first and stop seven minutes later, on a beacon entry, or when no point lies
 * within 5 km.
 */
package com.tordeno.android.location;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordeno.android.golfer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class LocationService extends Service implements BeaconConsumer, LocationListener {

	static final String TAG = "LocationService";

	private BeaconManager beaconManager = null;
	/**
	 * Counts the beacons currently in range for each zone code: the first sighting reports the
	 * entry, and only the exit of the last counted beacon reports the exit.
	 */
	private Map<String, Integer> beaconsEntered = new HashMap<String, Integer>();
	/**
	 * Filled by setup and read by onBeaconServiceConnect and onLocationChanged, so setup must run
	 * before either of them.
	 */
	private String[] locationZones;

	private ScheduledExecutorService scheduled;
	private LocationManager locationManager;
	private boolean locationServiceStarted = false;
	private ScheduledFuture<?> autoStopLocationUpdates;
	/**
	 * The start command that follows creation does not turn on GPS; only later start commands do.
	 */
	private boolean isFirstStart = true;

	/**
	 * Holds the PendingIntents of the current proximity alerts so the next setup can cancel and
	 * remove them.
	 */
	private ArrayList<PendingIntent> monitoredZones = new ArrayList<PendingIntent>();
	/**
	 * Lists the actions that already have a receiver; the contains check keeps a reload from
	 * registering a second receiver for the same action.
	 */
	private ArrayList<String> monitoredZoneNames = new ArrayList<String>();
	/**
	 * True while an exit for that code waits out its delay; a re-entry sets it to false so the
	 * delayed exit is dropped.
	 */
	private Hashtable<String, Boolean> beaconsAwaitingExit = new Hashtable<String, Boolean>();
	private BroadcastReceiver reloadReceiver, locationConfigReceiver;

	private final LocationService thisService = this;

	public LocationService()
	{
	}

	@Override
	public void onCreate()
	{
		// Both receivers rerun setup, so new zones or config apply without restarting the service;
		// they are held in fields so onDestroy can unregister them.
		LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				setup();
			}
		}, new IntentFilter("ReloadMenu"));

		LocalBroadcastManager.getInstance(this).registerReceiver(locationConfigReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				setup();
			}
		}, new IntentFilter("RemoteLocationConfigLoaded"));

		setup();
	}

	private void asyncSetup()
	{
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object[] params)
			{
				LocationService.this.setup();
				return null;
			}
		}.execute();
	}

	private void setup()
	{
		Log.i(TAG, "Starting LocationService");

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			// If the device has Bluetooth!
			Log.d(TAG, "Has Bluetooth LE.");

			// Any existing binding is dropped before bind, so a repeated setup starts from a fresh
			// connection.
			beaconManager = BeaconManager.getInstanceForApplication(this);
			if (beaconManager.isBound(this)) {
				beaconManager.unbind(this);
			}

			beaconManager.setBackgroundBetweenScanPeriod(60000);	// Background: one minute between scans
			beaconManager.setForegroundBetweenScanPeriod(10000);	// Foreground: 10 seconds between scans
			beaconManager.bind(this);

		} else {
			Log.d(TAG, "No Bluetooth LE.");
			// Without Bluetooth LE nothing is bound, so onBeaconServiceConnect is not reached from
			// here and beacon entries go unmonitored.
			BeaconManager.setAndroidLScanningDisabled(true);
		}

		locationZones = ApplicationPS.getInstance().getLocationZones();

		// One executor for the life of the service, shut down in onDestroy.
		if (scheduled == null) {
			scheduled = Executors.newScheduledThreadPool(4);
		}
		locationManager = (LocationManager) ApplicationPS.getInstance().getSystemService(Context.LOCATION_SERVICE);

		// Old alerts are cancelled and removed while iterating over a copy, so the list can shrink
		// inside the loop; this happens only when the new list is not empty.
		if (locationZones.length > 0) {
			for (PendingIntent pendingZone : new ArrayList<PendingIntent>(monitoredZones)) {
				pendingZone.cancel();
				locationManager.removeProximityAlert(pendingZone);
				monitoredZones.remove(pendingZone);
			}
		}

		// On API 23 and up without fine location, setup ends here: beacon binding has already
		// happened, but no proximity alert is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.i("Permissions", "ACCESS_FINE_LOCATION not granted. We'll only be able to monitor beacons.");
			return;
		}

		for (String zone : locationZones) {
			// The expected form is type|code|latitude|longitude|radius; for example,
			// "region|abc|51.5|-0.12|200" alerts within 200 m of that point on the action built
			// from the prefix and "ABC".
			String[] parts = zone.split("\\|");
			if (parts[0].equals("region") || parts[0].equals("onproperty")) {
				String intentName = ApplicationPS.getInstance().getString(R.string.proximity_intent_prefix) + parts[1].toUpperCase();

				Intent proximityIntent = new Intent(intentName);
				Bundle extras = new Bundle();
				extras.putString("code", parts[1]);
				proximityIntent.putExtras(extras);

				// The request code is the entry's index, so each zone gets its own PendingIntent;
				// indexOf finds the first match, so duplicate entries share one, and
				// FLAG_CANCEL_CURRENT replaces the earlier one.
				PendingIntent pending = PendingIntent.getBroadcast(this, Arrays.asList(locationZones).indexOf(zone), proximityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				monitoredZones.add(pending);

				try {
					locationManager.addProximityAlert(Double.valueOf(parts[2]), Double.valueOf(parts[3]), Float.valueOf(parts[4]), -1, pending);
				} catch (SecurityException ex) {
					Log.i("permissions", "security exception trying to add a proximity alert for '" + parts[1] + "'", ex);
				}

				if (!monitoredZoneNames.contains(intentName)) {
					IntentFilter intentFilter = new IntentFilter(intentName);
					registerReceiver(new ProximityIntentReceiver(), intentFilter);
				}
				monitoredZoneNames.add(intentName);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isFirstStart) {
			startLocationUpdates();
		}
		isFirstStart = false;

		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		stopLocationUpdates();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && beaconManager != null) {
			beaconManager.unbind(this);
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationConfigReceiver);
		if (scheduled != null) {
			scheduled.shutdownNow();
		}
	}

	public void startLocationUpdates() {
		if (locationServiceStarted) {
			return;
		}

		locationManager.removeUpdates(thisService);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.i("Permissions", "ACCESS_FINE_LOCATION not granted. We won't be starting location updates.");
			return;
		}

		try {
			// Uses GPS only, with no minimum interval, a 5 m minimum distance and callbacks on the
			// main looper.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, thisService, this.getMainLooper());
		}
		catch (SecurityException ex) {
			Log.i("permissions", "Security exception trying to start location updates.", ex);
		}

		locationServiceStarted = true;

		if (scheduled == null) {
			scheduled = Executors.newScheduledThreadPool(4);
		}

		// Fires seven minutes after start; stopLocationUpdates cancels this future, so it runs
		// once per start.
		autoStopLocationUpdates = scheduled.scheduleAtFixedRate(new Runnable() {
			public void run() {
				thisService.stopLocationUpdates();
			}
		}, 7, 7, TimeUnit.MINUTES);
	}

	public void stopLocationUpdates() {
		if (autoStopLocationUpdates != null) {
			autoStopLocationUpdates.cancel(true);
		}

		locationManager.removeUpdates(this);

		locationServiceStarted = false;
	}

	@Override
	public void onBeaconServiceConnect() {
		Log.i(TAG, "Beacon Service onBeaconServiceConnect()");

		beaconManager.setMonitorNotifier(new MonitorNotifier() {
			// Counts the regions currently inside, for logging; it is floored at zero after a
			// delayed exit.
			int insideRegions = 0;

			@Override
			public void didEnterRegion(Region region)
			{
				this.insideRegions++;
				String regionCode = region.getUniqueId();

				Log.i(TAG, "I just saw a beacon for the first time! I see " + region.getUniqueId() + ". Now inside " + insideRegions + " regions.");
				ApplicationPS.getInstance().debugNotification("didEnterBeacon", region.getUniqueId());

				// On re-entry during an exit's delay, the pending exit is cleared without
				// reporting or counting again. For example, with an exit at 0 s and a re-entry at
				// 60 s, the delayed task finds false at 175 s and does nothing.
				if (beaconsAwaitingExit.containsKey(regionCode) && beaconsAwaitingExit.get(regionCode)) {
					beaconsAwaitingExit.put(regionCode, false);
				} else if (!beaconsEntered.containsKey(region.getUniqueId())) {
					beaconsEntered.put(region.getUniqueId(), 1);
					ApplicationPS.getInstance().sendLocation(region.getUniqueId());
				} else {
					beaconsEntered.put(region.getUniqueId(), beaconsEntered.get(region.getUniqueId()) + 1);
					Log.i(TAG, "Now in " + beaconsEntered.get(region.getUniqueId()) + " beacons for zone " + region.getUniqueId());
				}

				stopLocationUpdates();
			}

			@Override
			public void didExitRegion(Region region)
			{
				this.insideRegions--;
				final String regionCode = region.getUniqueId();

				Log.i(TAG, "I no longer see the " + regionCode + " beacon. Now inside " + insideRegions + " regions.");
				Log.i(TAG, "In current zones? " + beaconsEntered.containsKey(regionCode));
				Log.i(TAG, "How many beacons in zone? " + beaconsEntered.get(regionCode));

				// Exits from "onproperty" are reported at once, without the delay.
				if ("onproperty".equals(regionCode)) {
					beaconsEntered.remove(regionCode);
					ApplicationPS.getInstance().exitLocation(regionCode);
				} else {

					ApplicationPS.getInstance().debugNotification("didExitBeacon", region.getUniqueId());

					beaconsAwaitingExit.put(regionCode, true);

					// Wait before treating the exit as real, so a quick re-entry can cancel it
					(new AsyncTask()
					{
						@Override
						protected Object doInBackground(Object... params) {
							try {
								// Exits wait 175 s on the thread pool executor, so several exits
								// can wait side by side; onPostExecute then runs on the main
								// thread.
								Thread.sleep(175000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object aVoid) {
							Log.i(TAG, "begin: didExitBeacon onPostExecute");

							// Acts only if no re-entry cleared the flag: a count of 1 removes the
							// code and reports the exit, a count of 2 becomes 1 without a report,
							// and an uncounted code is reported as exited.
							if (beaconsAwaitingExit.containsKey(regionCode) && beaconsAwaitingExit.get(regionCode)) {
								beaconsAwaitingExit.remove(regionCode);

								if (insideRegions < 0) insideRegions = 0;
								if (beaconsEntered.containsKey(regionCode)) {
									Log.i(TAG, "found : " + regionCode + " in current zones.");
									if (beaconsEntered.get(regionCode) == 1) {
										Log.i(TAG, "Only in one beacon range for zone " + regionCode);
										beaconsEntered.remove(regionCode);
										ApplicationPS.getInstance().exitLocation(regionCode);
									} else {
										beaconsEntered.put(regionCode, beaconsEntered.get(regionCode) - 1);
									}
								} else {
									ApplicationPS.getInstance().exitLocation(regionCode);
								}

							}
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);
			}

		});

		// Beacon entries take the form beacon|code|id1|id2[|id3] and need at least four fields.
		// With five fields all three identifiers are matched; otherwise id1 is lowercased and the
		// null third identifier matches any value.
		for (String zone : locationZones) {
			String[] parts = zone.split("\\|");
			if (parts[0].equals("beacon")) {
				try {
					if (parts.length == 5) {
						beaconManager.startMonitoringBeaconsInRegion(new Region(parts[1], Identifier.parse(parts[2]), Identifier.parse(parts[3]), Identifier.parse(parts[4])));
					} else {
						beaconManager.startMonitoringBeaconsInRegion(new Region(parts[1], Identifier.parse(parts[2].toLowerCase()), Identifier.parse(parts[3]), null));
					}
				} catch (RemoteException e) {
					Log.d(TAG, e.toString());
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		locationServiceStarted = true;
		Log.d("New Location", "At Lat/Lng: " + location.getLatitude() + ", " + location.getLongitude());
		// Starts at 100000 m, so with no point entries it stays above 5000 and updates stop.
		float nearestDistance = 100000;

		for (String zone : locationZones) {
			String[] parts = zone.split("\\|");

			if (parts[0].equals("point")) {
				String code = parts[1];
				Double latitude = Double.valueOf(parts[2]);
				Double longitude = Double.valueOf(parts[3]);
				Double radius = Double.valueOf(parts[4]);

				Log.d("Point Check", "Testing against Code/Lat/Lng/Radius: " + code + ", " + latitude + ", " + longitude + ", " + radius);

				Location zoneLocation = new Location("Point");
				zoneLocation.setLatitude(latitude);
				zoneLocation.setLongitude(longitude);

				Float distance = location.distanceTo(zoneLocation);

				Log.d("Point Check Result", "Distance from " + code + ": " + distance);
				// The first point within its radius is reported with the fix and ends the method,
				// so later points and the 5 km check are skipped; for example, radius 50 and
				// distance 30 reports that code.
				if (distance < radius) {
					Log.d("Point Entry", "Entered location code: " + code);

					ApplicationPS.getInstance().debugNotification("didEnterPoint", code);
					ApplicationPS.getInstance().sendLocation(
							code,
							Double.valueOf(location.getLatitude()),
							Double.valueOf(location.getLongitude()),
							Double.valueOf(location.getAccuracy())
					);

					return;
				} else if (location.distanceTo(zoneLocation) < nearestDistance) {
					nearestDistance = location.distanceTo(zoneLocation);
				}
			}
		}

		// With the nearest point 1200 m away and outside its radius, the fix is sent as
		// "unassigned"; with the nearest point beyond 5000 m, GPS is switched off.
		if (nearestDistance > 5000) {
			stopLocationUpdates();
		} else {
			ApplicationPS.getInstance().sendLocation(
					"unassigned",
					Double.valueOf(location.getLatitude()),
					Double.valueOf(location.getLongitude()),
					Double.valueOf(location.getAccuracy())
			);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

}
