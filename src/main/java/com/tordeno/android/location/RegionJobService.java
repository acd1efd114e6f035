/*
 * Runs a self-rescheduling job that checks the device's best last known fix against region zones
 * and passive hole zones without keeping GPS on. Each run hands the work to an AsyncTask that
 * holds the service only through a weak reference. The task skips the checks when
 * OreoLocationService is already running, and otherwise reports region entry and exit and passive
 * tee or green visits. When the task ends, it finishes the job and schedules the next run after 10
 * seconds if the fix was near a region or on a course, else after 20 seconds. Inside or outside
 * state per region lives in a static map shared by every run in the process.
 */
package com.tordeno.android.location;

import android.Manifest;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.O)
public class RegionJobService extends JobService {
    static final String TAG = "RegionJobService";
    /**
     * Keyed by zone name, true while the last checked fix was inside; an exit is only reported for
     * a name that was entered, and an entry only for one that was outside.
     */
    static final ConcurrentHashMap<String, Boolean> enteredZones = new ConcurrentHashMap<>();
    /**
     * Static so the one-per-hour reminder limit holds across separate job runs in the same
     * process.
     */
    private static long lastFBReminderSentMs;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        new RegionAsyncTask(this, jobParameters).execute();

        // True keeps the job open while the task runs; onPostExecute closes it with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the scheduler to run the job again after it is stopped.
        return true;
    }

    /**
     * Matches by class name against the running services list; a match makes the task skip the
     * checks so the two paths do not both report locations.
     */
    private boolean isLocationServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OreoLocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void schedule(Context context) {
        schedule(context, false);
    }

    /**
     * Job id 1 is reused every time, so a new schedule replaces any pending run instead of adding
     * one.
     */
    public static void schedule(Context context, Boolean lowPriority) {
        ComponentName serviceComponent = new ComponentName(context, RegionJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);

        int interval = 10; // seconds

        if (lowPriority) {
            interval = 20;
        }

        // Milliseconds; e.g. lowPriority true gives 20 * 1000 = 20000 ms before the next run may
        // start.
        builder.setMinimumLatency(interval * 1000);
        // Persisted jobs survive a reboot, so the check chain restarts without the app being
        // opened.
        builder.setPersisted(true);
        // Linear backoff, starting at the same interval.
        builder.setBackoffCriteria(interval * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    private static class RegionAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Decides the next delay: set to true once the service is reachable, and back to false
         * only when a region or passive check finds the fix close.
         */
        private Boolean lowPri = false;
        WeakReference<RegionJobService> jobServiceReference;
        private final JobParameters jobParameters;

        RegionAsyncTask(RegionJobService jobService, JobParameters jobParameters) {
            this.jobServiceReference = new WeakReference<RegionJobService>(jobService);
            this.jobParameters = jobParameters;
        }

        @Override
        protected String doInBackground(Void... items) {

            LocationManager locationManager = (LocationManager) ApplicationPS.getInstance().getSystemService(Context.LOCATION_SERVICE);

            RegionJobService jobService = this.jobServiceReference.get();
            if (jobService == null) {
                // With no service left, onPostExecute also finds none and schedules nothing, so
                // the chain ends here.
                return "Cancelled";
            }

            lowPri = true;

            Location lastKnownLocation = getLastKnownLocation(jobService, locationManager);
            if (lastKnownLocation == null) {
                // Also returned when permission is granted but no enabled provider has a fix; both
                // cases leave lowPri true and retry in 20 seconds.
                return "No Permissions";
            }

            if (jobService.isLocationServiceRunning()) {
                return "Location service is already active. Skipping...";
            }

            Log.i(TAG, String.format("Last Known Lat/Lng: %s, %s (Accuracy: %s)", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), lastKnownLocation.getAccuracy()));

            String[] regionZones = ApplicationPS.getInstance().getLocationZones();
            String[] passiveZones;
            if (ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations")) {
                passiveZones = ApplicationPS.getInstance().getLocationArray(
                        "PacesetterPassiveLocations",
                        jobService.getResources().getIdentifier("passive_location_zones", "array", jobService.getPackageName())
                );
            } else {
                passiveZones = ApplicationPS.getInstance().getStringArray(
                        "PacesetterPassiveLocations",
                        jobService.getResources().getIdentifier("passive_location_zones", "array", jobService.getPackageName())
                );
            }

            // Both checks always run, so transitions and passive reports happen even when the
            // first already found a nearby zone.
            boolean isInRegion = doRegionChecks(regionZones, lastKnownLocation);
            boolean isInPassiveZone = doPassiveChecks(passiveZones, lastKnownLocation);

            if (isInRegion || isInPassiveZone) {
                lowPri = false;
            }

            return "Finished";
        }

        private boolean doRegionChecks(String[] locationZones, Location lastKnownLocation) {
            boolean shouldLookForAccuracy = false;

            for (String locationZone : locationZones) {
                // Each zone string is pipe-separated as type|name|latitude|longitude|radius, e.g.
                // "region|A|40.1|-75.2|300".
                String[] locationZoneParts = locationZone.split("\\|");

                // Every zone name gets a false entry here, even zones whose type is skipped just
                // below.
                if (!enteredZones.containsKey(locationZoneParts[1])) {
                    enteredZones.put(locationZoneParts[1], false);
                }

                Boolean alreadyIn = enteredZones.get(locationZoneParts[1]);

                String zoneType = locationZoneParts[0];

                if (!zoneType.equals("region") && !zoneType.equals("onproperty")) {
                    continue;
                }

                Double zoneLatitude = Double.valueOf(locationZoneParts[2]);
                Double zoneLongitude = Double.valueOf(locationZoneParts[3]);

                Float zoneRadius = Float.valueOf(locationZoneParts[4]);

                Location regionLocation = new Location(zoneType);
                regionLocation.setLatitude(zoneLatitude);
                regionLocation.setLongitude(zoneLongitude);

                Float distance = lastKnownLocation.distanceTo(regionLocation);

                // E.g. with a 300 m radius: outside at 250 m reports an entry, inside at 350 m
                // reports an exit, and outside at 1800 m gives 1800 - 300 = 1500 < 1600, so the
                // next run comes sooner.
                if (!alreadyIn && distance <= zoneRadius) {
                    Log.i(TAG, String.format("Entering %s.", locationZoneParts[1]));
                    enteredZones.put(locationZoneParts[1], true);
                    ApplicationPS.getInstance().didEnterRegion(locationZoneParts[1]);
                } else if (alreadyIn && distance > zoneRadius) {
                    Log.i(TAG, String.format("Exiting %s.", locationZoneParts[1]));
                    enteredZones.put(locationZoneParts[1], false);
                    ApplicationPS.getInstance().didExitRegion(locationZoneParts[1]);
                } else if ((distance - zoneRadius) < 1600) {
                    Log.i(TAG, String.format("Within one mile of %s. Location will be pinged more frequently.", locationZoneParts[1]));
                    shouldLookForAccuracy = true;
                }
            }
            return shouldLookForAccuracy;
        }

        /**
         * A tee counts toward nearest only when it is within 100 m, while every green counts; the
         * result is true when nearest ends below 500 m, e.g. a green 450 m away.
         */
        private boolean doPassiveChecks(String[] locationZones, Location lastKnownLocation) {
            boolean isInPassiveZone = false;
            float nearest = 100000;

            for (String zone : locationZones) {
                try {
                    JSONObject entry = new JSONObject(zone);

                    if (entry.getInt("number") != 0) {
                        double latitude = entry.getDouble("tee_latitude");
                        double longitude = entry.getDouble("tee_longitude");

                        Location target = new Location("Point");
                        target.setLatitude(latitude);
                        target.setLongitude(longitude);

                        if (lastKnownLocation.distanceTo(target) < 100) {
                            ApplicationPS.getInstance().sendLocation(
                                    "course",
                                    lastKnownLocation.getLatitude(),
                                    lastKnownLocation.getLongitude(),
                                    (double)lastKnownLocation.getAccuracy()
                            );

                            String course_id = entry.getString("course_id");
                            if (course_id.length() > 0) {
                                trySendHoleFbReminder(entry.getInt("number"), "tee", course_id);
                            }

                            if (lastKnownLocation.distanceTo(target) < nearest) {
                                nearest = lastKnownLocation.distanceTo(target);
                            }
                        }
                    }
                    double latitude = entry.getDouble("green_latitude");
                    double longitude = entry.getDouble("green_longitude");

                    Location target = new Location("Point");
                    target.setLatitude(latitude);
                    target.setLongitude(longitude);

                    if (lastKnownLocation.distanceTo(target) < 100) {
                        ApplicationPS.getInstance().sendLocation(
                                "course",
                                lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude(),
                                (double)lastKnownLocation.getAccuracy()
                        );

                        String course_id = entry.getString("course_id");
                        if (course_id.length() > 0) {
                            trySendHoleFbReminder(entry.getInt("number"), "green", course_id);
                        }
                    }

                    if (lastKnownLocation.distanceTo(target) < nearest) {
                        nearest = lastKnownLocation.distanceTo(target);
                    }
                } catch (JSONException e) {}
            }
            Log.d(TAG, "Nearest point distance: " + nearest);
            if (nearest < 500) {
                Log.d(TAG, "On course. Location will be pinged more frequently.");
                isInPassiveZone = true;
            }

            return isInPassiveZone;
        }

        /**
         * The context comes from the weak reference because sendFBReminder needs one and the
         * service may already be gone.
         */
        private void trySendHoleFbReminder(int hole, String pos, String courseId) {
            // at most one reminder per hour
            if (Calendar.getInstance().getTimeInMillis() > lastFBReminderSentMs + DateUtils.HOUR_IN_MILLIS) {

                // don't continue if we no longer have a context...
                Context context = jobServiceReference.get();
                if (context == null) {
                    return;
                }

                JSONObject courseConfig = ApplicationPS.getInstance().getDictionary("PacesetterCourseConfig");

                if (courseConfig != null) {

                    try {
                        JSONObject config = courseConfig.getJSONObject(courseId);

                        if (config != null) {

                            String defaultMsg = "Place your order now for the turn house";
                            int promptHole = config.getInt("FBReminderHole");
                            String promptSpot = config.getString("FBReminderPosition");
                            String promptMsg = config.optString("FBReminderMessage", null);
                            if (promptMsg != null)
                                defaultMsg = config.getString("FBReminderMessage");

                            if (hole == promptHole && promptSpot.contentEquals(pos)) {
                                lastFBReminderSentMs = Calendar.getInstance().getTimeInMillis();
                                ApplicationPS.sendFBReminder(defaultMsg, context);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Nullable
        private Location getLastKnownLocation(JobService jobService, LocationManager locationManager) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion >= Build.VERSION_CODES.M && jobService.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "ACCESS_FINE_LOCATION not granted. We won't be able to monitor geo-fences.");
                return null;
            }

            // pick the most accurate last fix across enabled providers
            Location bestLocation = null;
            for (String provider: locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            RegionJobService jobService = jobServiceReference.get();
            if (jobService != null) {
                // False means no retry is wanted; the next run comes only from the schedule call
                // after it.
                jobService.jobFinished(jobParameters, false);
                schedule(jobService, lowPri);
            }
        }
    }
}
