/*
 * Robolectric tests of location check-ins, covering beacon zones, the geofence job with its GPS
 * follow-up, reminders on the course, the LocationService, PassiveLocationService and
 * OreoLocationService, the location prompt and the parsing of zone config. setUp gives each test a
 * fresh app and server, signs in member 1001, grants all permissions and enables GPS. It also uses
 * reflection to reset the static zone maps, the exit delay and the reminder time, so no state
 * carries over from an earlier test. Tests inject events through shadows, broadcasts and
 * BeaconManager.notifyRegionState. They then wait on the server's request counts and read its
 * check-in list. Every service or activity a test builds is added to controllers, so tearDown can
 * destroy it.
 */
package com.tordeno.android.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.stubserver.ClubServer;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Location zones against the stand-in server: beacons, geofences with GPS, the course, the pre-O services. */
@RunWith(RobolectricTestRunner.class)
public class LocationZonesTest {
    /**
     * The counts of these two requests track the check-ins: each entry is a POST and each exit is
     * a PUT, as the checkins() lists show.
     */
    private static final String POST = "POST golfers/1001/location", PUT = "PUT golfers/1001/location";
    private ClubServer server;
    private ApplicationPS app;
    private LocationManager locations;
    private NotificationManager notifications;
    /**
     * Holds every controller a test builds, for tearDown to shut down in order.
     */
    private final List<ComponentController<?, ?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
        Robo.grantAllPermissions();
        app = ApplicationPS.getInstance();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Entered zones and the last reminder time are static on RegionJobService, so they are
        // cleared for each test.
        RegionJobService.enteredZones.clear();
        setStatic(RegionJobService.class, "lastFBReminderSentMs", 0L);
        // The beacon maps are private statics of ApplicationPS, so they are cleared through
        // reflection.
        for (String map : new String[]{"enteredBeacons", "beaconExitTasks"}) ((Map<?, ?>) getStatic(ApplicationPS.class, map)).clear();
        // The tests rely on a 175 s exit wait; they drop it to 100 ms only at the point where an
        // exit should actually go out.
        ApplicationPS.beaconExitDelayMs = 175000L;
    }

    @After
    public void tearDown() throws Exception {
        // Activities step through pause, stop and destroy; every other controller here is a
        // ServiceController and is only destroyed. The short settle then lets their callbacks run.
        for (ComponentController<?, ?> c : controllers)
            if (c instanceof ActivityController) ((ActivityController<?>) c).pause().stop().destroy();
            else ((ServiceController<?>) c).destroy();
        Robo.settle(100);
    }

    /**
     * Passing null to Field.get and Field.set works because the field is static; setAccessible
     * opens private fields.
     */
    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A GPS fix with 5 m accuracy at the given coordinates.
     */
    private static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5);
        return l;
    }

    /** The member's check-ins on the server, oldest first, as "enter:code" / "exit:code". */
    private List<String> checkins() {
        List<String> all = new ArrayList<>();
        return Robo.read(() -> {
            JsonArray list = server.data("location").getAsJsonObject("checkins").getAsJsonArray("1001");
            if (list != null) list.forEach(e -> all.add(e.getAsJsonObject().get("action").getAsString() + ":" + e.getAsJsonObject().get("code").getAsString()));
            return all;
        });
    }

    /**
     * Expects at least one check-in; with none, the missing array fails on deepCopy.
     */
    private JsonObject lastCheckin() {
        JsonArray list = Robo.read(() -> server.data("location").getAsJsonObject("checkins").getAsJsonArray("1001").deepCopy());
        return list.get(list.size() - 1).getAsJsonObject();
    }

    /** One run of the geofence job from the device's last known location; it schedules the next run. */
    private void runRegionJob() throws Exception {
        // Cancelling every pending job first means the wait below can only succeed once this run
        // has scheduled its next run. onStartJob is called directly with null parameters.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        jobs.cancelAll();
        ServiceController<RegionJobService> job = Robolectric.buildService(RegionJobService.class).create();
        controllers.add(job);
        job.get().onStartJob(null);
        Robo.idleUntil(() -> !jobs.getAllPendingJobs().isEmpty(), 5000);
    }

    /**
     * Creates the service, starts it with start id 1 and registers it for tearDown; tests that
     * need a second start call startCommand with id 2.
     */
    private <T extends android.app.Service> ServiceController<T> service(Class<T> cls, Intent intent) {
        ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        controllers.add(c);
        return c;
    }

    @Test
    public void beaconZones_checkInOnceDelayTheExitAndCancelItOnReentry() throws Exception {
        // Duplicate INSIDE events for one zone produce a single entry POST. An INSIDE that arrives
        // while an exit is waiting cancels that exit without sending a new entry. Settling 400 ms
        // after the delay is lowered to 100 ms shows that no exit went out.
        BeaconManager beacons = monitoredBeacons();
        Region bar = bar(beacons);

        beacons.notifyRegionState(bar, MonitorNotifier.INSIDE);          // two beacons of the zone
        beacons.notifyRegionState(bar, MonitorNotifier.INSIDE);
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        beacons.notifyRegionState(bar, MonitorNotifier.OUTSIDE);
        beacons.notifyRegionState(bar, MonitorNotifier.OUTSIDE);         // the last one: the exit waits
        beacons.notifyRegionState(bar, MonitorNotifier.INSIDE);          // back in time: exit cancelled, no new entry
        ApplicationPS.beaconExitDelayMs = 100;
        Robo.settle(400);
        assertEquals(List.of("enter:bar"), checkins());

        // With the delay at 100 ms, one OUTSIDE sends the exit as a PUT, and the server no longer
        // lists 1001 as present.
        beacons.notifyRegionState(bar, MonitorNotifier.OUTSIDE);
        Robo.idleUntil(() -> server.count(PUT) == 1, 5000);
        assertEquals(List.of("enter:bar", "exit:bar"), checkins());
        assertFalse(Robo.read(() -> server.data("location").getAsJsonObject("present").has("1001")));
    }

    /** The beacon zones as the app's start sets them up. */
    private BeaconManager monitoredBeacons() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Method setup = ApplicationPS.class.getDeclaredMethod("setupBeaconMonitoring");
        setup.setAccessible(true);
        setup.invoke(app);
        return BeaconManager.getInstanceForApplication(app);
    }

    /**
     * Throws NoSuchElementException if no monitored region has the id "bar".
     */
    private static Region bar(BeaconManager beacons) {
        return beacons.getMonitoredRegions().stream().filter(r -> r.getUniqueId().equals("bar")).findFirst().get();
    }

    @Test
    public void beaconExit_waitHoldsUpNoOtherSendAndAnEntryAfterTheSentExitIsSent() throws Exception {
        BeaconManager beacons = monitoredBeacons();
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.INSIDE);
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.OUTSIDE);  // the exit waits 175 s
        app.sendLocation("clubhouse");                                  // meanwhile another check-in goes out
        Robo.idleUntil(() -> server.count(POST) == 2, 5000);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.INSIDE);   // back in time: the wait ends
        ApplicationPS.beaconExitDelayMs = 100;
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.OUTSIDE);
        Robo.idleUntil(() -> server.count(PUT) == 1, 5000);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.INSIDE);   // back after the exit was sent
        Robo.idleUntil(() -> server.count(POST) == 3, 5000);
        assertEquals(List.of("enter:bar", "enter:clubhouse", "exit:bar", "enter:bar"), checkins());
    }

    @Test
    public void geofence_entryStartsGpsThatChecksInPointAndUnassignedThenStopsFarAway() throws Exception {
        // initLocation schedules RegionJobService as the first pending job.
        app.initLocation();
        assertEquals(RegionJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());

        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40.002, -75.0));   // 220 m: in "property"
        runRegionJob();
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        assertEquals(List.of("enter:property"), checkins());
        // The job's entry into the region starts OreoLocationService, and its intent is reused to
        // run that service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OreoLocationService.class.getName(), started.getComponent().getClassName());

        service(OreoLocationService.class, started);
        shadowOf(locations).simulateLocation(at(40.0003, -75.0));       // 33 m from the clubhouse point
        Robo.idleUntil(() -> server.count(POST) == 2, 5000);
        // The check-in carries the fix's own latitude.
        assertEquals(40.0003, lastCheckin().get("latitude").getAsDouble(), 1e-9);
        shadowOf(locations).simulateLocation(at(40.01, -75.0));         // 1.1 km: near, in no point zone
        Robo.idleUntil(() -> server.count(POST) == 3, 5000);
        shadowOf(locations).simulateLocation(at(40.1, -75.0));          // 11 km: GPS stops
        Robo.settle(200);
        assertEquals(List.of("enter:property", "enter:clubhouse", "enter:unassigned"), checkins());
        // No listener is left registered, so GPS updates have stopped.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // In debug mode the job marks property as left and posts notification 2, titled
        // didExitRegion. POST and PUT together stay at 3, so no exit request was made.
        app.debugEnabled = true;                                        // leaving: a debug notice, nothing sent
        runRegionJob();
        assertFalse(RegionJobService.enteredZones.get("property"));
        assertEquals("didExitRegion", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, server.count(POST) + server.count(PUT));
    }

    @Test
    public void courseGreen_checksInAndRemindsAtMostHourlyOpeningNotificationsOrHome() throws Exception {
        // A fix on the green checks in with code "course" and posts reminder notification 2.
        // Tapping it opens NotificationsActivity, whose list shows the club name and the message
        // on two lines.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40.013, -75.0));   // hole 1's green
        runRegionJob();
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        assertEquals("course", lastCheckin().get("code").getAsString());
        Notification reminder = shadowOf(notifications).getNotification(2);
        assertEquals("Order now for the turn", reminder.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class, tap).setup();
        controllers.add(screen);
        assertEquals("Tordeno Golf Club\nOrder now for the turn",
                ((ListView) screen.get().findViewById(R.id.notifications_list)).getAdapter().getItem(0));

        // Clearing all notifications means a null at id 2 afterwards proves that no new reminder
        // was posted, while the check-in itself still went out.
        notifications.cancelAll();
        runRegionJob();                                                 // within the hour: no second reminder
        Robo.idleUntil(() -> server.count(POST) == 2, 5000);
        assertNull(shadowOf(notifications).getNotification(2));

        // Resetting the last reminder time to 0 lifts the hourly limit. With notifications
        // disabled in config, the reminder's tap intent opens GolferMainActivity instead.
        setStatic(RegionJobService.class, "lastFBReminderSentMs", 0L);
        app.config.put("NotificationsEnabled", false);
        runRegionJob();
        Robo.idleUntil(() -> shadowOf(notifications).getNotification(2) != null, 5000);
        assertEquals(GolferMainActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void locationService_proximityAlertsBeaconsAndGps() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<LocationService> ls = service(LocationService.class, null);
        Robo.settle(100);                                               // the beacon service connects
        // Proximity alerts are broadcasts whose action is the configured prefix plus a zone name,
        // with the zone code and KEY_PROXIMITY_ENTERING as extras.
        String prefix = app.getString(R.string.proximity_intent_prefix);
        app.sendBroadcast(new Intent(prefix + "PROPERTY").putExtra("code", "property").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        app.sendBroadcast(new Intent(prefix + "PROPERTY").putExtra("code", "property").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));

        // A fix at the clubhouse point then posts enter:clubhouse; a bar beacon posts enter:bar
        // and also removes every GPS listener.
        ls.startCommand(0, 2);                                          // a later start turns GPS on
        shadowOf(locations).simulateLocation(at(40.0, -75.0));
        Robo.idleUntil(() -> server.count(POST) == 2, 5000);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        Region bar = beacons.getMonitoredRegions().stream().filter(r -> r.getUniqueId().equals("bar")).findFirst().get();
        beacons.notifyRegionState(bar, MonitorNotifier.INSIDE);         // a beacon stops GPS
        Robo.idleUntil(() -> server.count(POST) == 3, 5000);
        assertEquals(List.of("enter:property", "enter:clubhouse", "enter:bar"), checkins());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationService_exitWaitHoldsUpNoSendAndADestroyedServiceHearsNoReload() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The service is only created, never started. The exit wait again holds up no other send,
        // and the INSIDE that follows cancels the waiting exit.
        ServiceController<LocationService> ls = Robolectric.buildService(LocationService.class).create();
        Robo.settle(100);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.INSIDE);
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.OUTSIDE);  // the exit waits 175 s
        app.sendLocation("clubhouse");
        Robo.idleUntil(() -> server.count(POST) == 2, 5000);
        beacons.notifyRegionState(bar(beacons), MonitorNotifier.INSIDE);   // back: the waiting exit sends nothing

        // After destroy, a synchronous ReloadMenu broadcast must not rebind the destroyed service
        // to the BeaconManager.
        ls.destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("ReloadMenu"));
        assertFalse(beacons.isBound(ls.get()));
    }

    @Test
    public void passiveLocationService_permissionAfterCreateAndDestroy() throws Exception {
        // The first instance runs and is destroyed without ever holding the fine location
        // permission. A second instance gets the permission only after it is created, and its
        // second start then turns GPS on.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<PassiveLocationService> early = Robolectric.buildService(PassiveLocationService.class).create().startCommand(0, 1);
        early.destroy();
        Robo.settle(100);                                               // stopped without ever having the permission
        ServiceController<PassiveLocationService> pls = service(PassiveLocationService.class, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pls.startCommand(0, 2);                                         // GPS on, the course's zones with it
        shadowOf(locations).simulateLocation(at(40.013, -75.0));
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);

        // A reload that finds no passive locations in config would stop a live service; the
        // destroyed first instance never stopping itself shows that it heard nothing.
        app.config.remove("PacesetterPassiveLocations");                 // a reload with no course: the dead service hears nothing
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("ReloadMenu"));
        assertFalse(shadowOf(early.get()).isStoppedBySelf());
    }

    @Test
    public void oreoService_aStartAfterTheAutoStopEntersTheForegroundAgain() throws Exception {
        ServiceController<OreoLocationService> oreo = service(OreoLocationService.class, new Intent(app, OreoLocationService.class));
        // A fix 11 km away ends GPS and leaves the foreground; the second start puts the service
        // back in the foreground.
        shadowOf(locations).simulateLocation(at(40.1, -75.0));          // 11 km: GPS stops, the foreground ends
        Robo.settle(100);
        assertTrue(shadowOf(oreo.get()).isForegroundStopped());
        oreo.startCommand(0, 2);                                        // the next entry
        assertFalse(shadowOf(oreo.get()).isForegroundStopped());
    }

    @Test
    public void passiveLocationService_teeAlertAndGreenCheckIn() throws Exception {
        ServiceController<PassiveLocationService> pls = service(PassiveLocationService.class, null);
        String prefix = app.getString(R.string.proximity_intent_prefix);
        // A passive tee code starts the services but sends no check-in; only the later fix on the
        // green posts "course", along with the reminder.
        app.sendBroadcast(new Intent(prefix + "BLUE").putExtra("code", "passive-1Blue-42").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        Robo.settle(200);                                               // a passive code starts the services, sends nothing
        assertEquals(0, server.count(POST));
        pls.startCommand(0, 2);
        shadowOf(locations).simulateLocation(at(40.013, -75.0));
        Robo.idleUntil(() -> server.count(POST) == 1, 5000);
        assertEquals("course", lastCheckin().get("code").getAsString());
        assertEquals("Order now for the turn", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void locationPrompt_opensItselfOffersSettingsAndContinue() throws Exception {
        ActivityController<NotificationsActivity> from = Robolectric.buildActivity(NotificationsActivity.class).setup();
        controllers.add(from);
        // open starts the prompt from the given activity. The settings button then starts the
        // system location settings and finishes the prompt.
        LocationPromptActivity.open(from.get());
        Intent open = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(LocationPromptActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<LocationPromptActivity> prompt = Robolectric.buildActivity(LocationPromptActivity.class, open).setup();
        controllers.add(prompt);
        prompt.get().findViewById(R.id.settings_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(prompt.get()).getNextStartedActivity().getAction());
        assertTrue(prompt.get().isFinishing());
    }

    @Test
    public void zoneRules_configZonesBecomeTypedStrings() throws Exception {
        // Each config zone becomes a "|"-joined string: point and region as type, code, latitude,
        // longitude, radius, and beacon as type, code, uuid, major, minor. A beacon with no minor
        // gives only four fields.
        assertArrayEquals(new String[]{"point|clubhouse|40.0|-75.0|100", "region|property|40.0|-75.0|800",
                "beacon|bar|2f234454-cf6d-4a0f-adf2-f4911ba9ffa6|1|2"}, app.getLocationZones());
        app.config.getJSONArray("PacesetterLocationZones").put(new JSONObject("{\"type\":\"beacon\",\"code\":\"gym\",\"uuid\":\"u\",\"major\":7}"));
        assertEquals("beacon|gym|u|7", app.getLocationZones()[3]);
        // Each passive location entry is returned as a JSON string, here holding tee_name "Blue".
        String tee = app.getStringArray("PacesetterPassiveLocations", 0)[0];
        assertEquals("Blue", new JSONObject(tee).getString("tee_name"));
    }
}
