/*
 * Application object that loads and serves the app's JSON configuration, tracks which activity is
 * in front, and turns geofence and beacon region events into location reports for the signed-in
 * member. On creation it reads debug and member state from preferences and loads config
 * synchronously, from the cached preference copy or else from a bundled raw resource. It then asks
 * the server for a newer copy in the background and sets up beacon monitoring from the zones that
 * config lists. Lookup helpers search experienceConfig first, then an organization sub-object and
 * other sub-objects, then the top level, and fall back to Android resources. Beacon entries and
 * exits are counted per region, and an exit is sent only after a delay that a re-entry can cancel.
 * Config state lives on the instance that getInstance returns, so onCreate must set it before any
 * helper runs.
 */
package com.tordeno.android.location;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.NotificationReceiver;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;

import io.branch.referral.Branch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the process lifecycle observer, the activity lifecycle callbacks and the beacon
 * bootstrap notifier, so all three kinds of event arrive on this one object.
 */
public class ApplicationPS extends MultiDexApplication implements LifecycleObserver, BootstrapNotifier,
        Application.ActivityLifecycleCallbacks
{

    private static final String TAG = "ApplicationPS";
    /**
     * Every preference read and write in this class goes to this private preferences file.
     */
    public static final String PREFERENCES_NAME = "mypreferences";
    /**
     * Key under which the raw config JSON text is cached. It is written on first load from the
     * bundled resource and overwritten each time a non-empty remote config arrives.
     */
    public static final String LOCAL_APP_CONFIG_KEY = "local_app_config";
    /**
     * Same caching scheme as LOCAL_APP_CONFIG_KEY, for the separate locations config used when
     * PacesetterEnableSlowLocations is on.
     */
    public static final String LOCAL_APP_LOCATIONS_CONFIG_KEY = "local_app_locations_config";
    /**
     * Set in onCreate; the lookup helpers read config through it, so they must not run before
     * onCreate.
     */
    public static ApplicationPS sharedInstance;
    /**
     * Holds the bootstrap built in setupBeaconMonitoring; it delivers the Region callbacks at the
     * end of this class.
     */
    private RegionBootstrap regionBootstrap;
    /**
     * Per-region count of entries not yet matched by exits, keyed by region unique id. It is
     * static and touched from region callbacks and exit tasks, hence the concurrent map.
     */
    private static final ConcurrentHashMap<String, Integer> enteredBeacons = new ConcurrentHashMap<>();
    /**
     * The delayed exit waiting for each region id; an entry for that id cancels and removes it.
     */
    private static final ConcurrentHashMap<String, BeaconExitTask> beaconExitTasks = new ConcurrentHashMap<>();
    /**
     * How long a queued exit waits for a re-entry before it is sent: 175 s.
     */
    static long beaconExitDelayMs = 175000L;

    /**
     * config is the main JSON config and locationConfig the separate zones config.
     * experienceConfig, when non-null, is consulted before config by the lookup helpers.
     */
    public JSONObject config, locationConfig, experienceConfig;
    /**
     * debugEnabled comes from the debug_mode_on preference. It selects test.json over prod.json
     * for config fetches and enables debugNotification. isRemoteConfig turns true once a fetched
     * config has been applied.
     */
    public Boolean isRemoteConfig = false, debugEnabled = false;
    /**
     * Returns null until onCreate has run.
     */
    public static ApplicationPS getInstance(){ return sharedInstance; }
    /**
     * Last non-empty home action list parsed by getHomeDetails, returned again when a later parse
     * fails.
     */
    private ArrayList<ExecutableAction> mHomeDetails;
    /**
     * Factor applied by fontSizeWithMultiplier; set by updateFontSizeMultiplier, 1.0 unless config
     * gives a positive value.
     */
    public float fontSizeMultiplier;
    /**
     * In-memory times of the last applied remote configs; null until a fetch succeeds in this
     * process, which makes the conditional refresh methods fetch.
     */
    public Date remoteConfigAsOf, remoteLocationConfigAsOf;

    /**
     * Key of the organization sub-object that organization-aware lookups read; loaded from
     * SecurePreferences at start.
     */
    public String currentOrganizationCode;
    private String currentGolferGroups;

    /**
     * Starts true and is set true again on every process-level ON_STOP.
     */
    public boolean wasBackgrounded = true;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // Process-level observer, so the ON_START and ON_STOP handlers fire when the whole app
        // enters or leaves the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Must come before anything that calls getInstance, because getInstance only returns this
        // field.
        sharedInstance = this;

        SharedPreferences settings;
        settings = getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Read before the config fetches below, which choose test.json or prod.json from this
        // flag.
        debugEnabled = settings.getBoolean("debug_mode_on", false);

        SecurePreferences securePreferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // The group list and organization code are restored from SecurePreferences before any
        // lookup that depends on the organization.
        ApplicationPS.getInstance().currentGolferGroups = securePreferences.getString("group_list");
        ApplicationPS.getInstance().currentOrganizationCode = securePreferences.getString("organization_code");


        // Config is loaded synchronously first, because the font multiplier, the slow-locations
        // check, beacon zones and prompts below all read it.
        getLocalConfig();
        updateFontSizeMultiplier();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Only starts an asynchronous fetch; its result replaces config later, so the steps
            // below still see the local copy.
            sharedInstance.getRemoteConfig(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With slow locations on, the separate locations config is also fetched; until it arrives,
        // getLocationZones uses the copy getLocalConfig cached.
        if (ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations"))
        {
            ApplicationPS.getInstance().getLocationConfig();
        }

        // Beacon monitoring is set up only on API 26 (Android 8.0) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setupBeaconMonitoring();
        }

        try
        {
            // Prompts are registered from the local config; a missing or non-array
            // PacesetterPrompts throws and is ignored. A fetched config registers them again.
            JSONArray prompts = sharedInstance.config.getJSONArray("PacesetterPrompts");
            PromptManager.shared.registerPrompts(prompts);
        }
        catch (JSONException e)
        {
            // no operation
        }

        // From here on each activity callback below updates mCurrentActivity.
        registerActivityLifecycleCallbacks(this);

        // Branch is initialised only when the branch_api_key string resource is non-empty.
        if (sharedInstance.enableBranch() == true)
        {
            Branch.disableTestMode();
            Branch.getAutoInstance(this);
        }

    }

    /**
     * Last activity created, started or resumed; set to null on any pause, so it is null while no
     * activity is in front.
     */
    private Activity mCurrentActivity; // tracking your current activity

    /**
     * Creation and start also record the activity, so it is known before its first resume.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        mCurrentActivity = activity;
    }

    @Override public void onActivityStarted(Activity activity)
    {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        mCurrentActivity = activity;

        // Each time any activity comes to the front, NotificationReceiver is asked to clear the
        // survey notification.
        NotificationReceiver.clearSurveyNotification(mCurrentActivity);
    }

    @Override public void onActivityPaused(Activity activity)
    {
        mCurrentActivity = null;
    }

    @Override public void onActivityStopped(Activity activity)
    {
    }

    @Override public void onActivitySaveInstanceState(
            Activity activity, Bundle outState)
    {
    }

    @Override public void onActivityDestroyed(Activity activity)
    {
    }

    /**
     * May return null, for example between one activity pausing and the next resuming, so callers
     * must check.
     */
    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    /**
     * Builds one AltBeacon Region per beacon zone and hands the list to a RegionBootstrap with
     * this object as notifier. Any exception is logged and leaves beacon monitoring off.
     */
    private void setupBeaconMonitoring()
    {
        try
        {
            BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Log.d(TAG, "No Bluetooth LE.");
                // Without Bluetooth LE the library's scanning is disabled and no regions are
                // registered.
                BeaconManager.setAndroidLScanningDisabled(true);
            }
            else
            {
                // Waits 60000 ms between scans in the background and 10000 ms in the foreground.
                beaconManager.setBackgroundBetweenScanPeriod(60000);
                beaconManager.setForegroundBetweenScanPeriod(10000);

                // Zones arrive as pipe-separated strings from getLocationZones; non-beacon zones
                // are skipped in this loop.
                String[] locationZones = ApplicationPS.getInstance().getLocationZones();

                Region region;
                List<Region> regions = new ArrayList<>();
                for (String locationZone: locationZones)
                {
                    // Example: "beacon|CLUB|<uuid>|100|7" gives code CLUB and identifiers uuid,
                    // 100 and 7; with only four fields the third identifier is null, which the
                    // library treats as matching any value.
                    String[] fields = locationZone.split("\\|");
                    if (fields[0].equals("beacon"))
                    {
                        String code = fields[1];
                        String uuid = fields[2];
                        String major = fields[3];
                        String minor = null;

                        if (fields.length > 4)
                            minor = fields[4];

                        // The zone code becomes the region's unique id, which isRegionMonitored
                        // and the beacon counters use as their key.
                        region = new Region(
                                code,
                                Identifier.parse(uuid),
                                Identifier.parse(major),
                                minor != null ? Identifier.parse(minor) : null
                        );
                        regions.add(region);
                    }
                }

                // RegionBootstrap starts monitoring and reports to didEnterRegion(Region) and
                // didExitRegion(Region) below.
                regionBootstrap = new RegionBootstrap(this, regions);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error setting up beacon monitoring", e);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded()
    {
        // Process-level ON_STOP fires once the last visible activity has stopped.
        wasBackgrounded = true;
        Log.d("MyApp", "App in background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("MyApp", "App in foreground");
        // Groups are refreshed on each return to the foreground, but only when a member id is
        // stored.
        if (Common.getMemberID(this) != null) {
            MemberState.refreshGroups(this, null);
        }
    }

    /**
     * Loads config from the cached JSON text in preferences or, when none is stored, from the raw
     * resource named config, which is then cached. Because fetched configs are saved under the
     * same key, a later start uses the last remote copy. IO and JSON errors are printed and leave
     * the fields as they were.
     */
    public void getLocalConfig()
    {

        SharedPreferences settings;
        settings = getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);

        try
        {
            String configJSON = settings.getString(LOCAL_APP_CONFIG_KEY, null);
            if (null == configJSON)
            {
                // The raw resource id is looked up by its name at run time.
                InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/config", "raw", getPackageName()));

                Writer writer = new StringWriter();
                // The stream is copied in 1024-char chunks until read returns -1 at end of stream.
                char[] buffer = new char[1024];
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, StandardCharsets.UTF_8));
                int n;

                try
                {
                    while ((n = reader.read(buffer)) != -1)
                    {
                        writer.write(buffer, 0, n);
                    }
                    configJSON = writer.toString();

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(LOCAL_APP_CONFIG_KEY, configJSON);
                    // commit writes synchronously, so the cached text is stored before it is
                    // parsed.
                    editor.commit();

                }
                finally
                {
                    is.close();
                }
            }
            // A parse error here is caught below and leaves config unchanged, which is null on a
            // first load.
            sharedInstance.config = new JSONObject(configJSON);

            // Must run after config is set, since getBool reads it.
            if (getBool("PacesetterEnableSlowLocations"))
            {
                configJSON = settings.getString(LOCAL_APP_LOCATIONS_CONFIG_KEY, null);
                if (null == configJSON)
                {
                    InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/config_locations", "raw", getPackageName()));

                    Writer writer = new StringWriter();
                    char[] buffer = new char[1024];
                    Reader reader = new BufferedReader(
                            new InputStreamReader(is, StandardCharsets.UTF_8));
                    int n;

                    try
                    {
                        while ((n = reader.read(buffer)) != -1)
                        {
                            writer.write(buffer, 0, n);
                        }
                        configJSON = writer.toString();

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(LOCAL_APP_LOCATIONS_CONFIG_KEY, configJSON);
                        editor.commit();

                    }
                    finally
                    {
                        is.close();
                    }
                }
                // locationConfig is only loaded when slow locations are on; otherwise it is left
                // as it is.
                sharedInstance.locationConfig = new JSONObject(configJSON);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refetches only when the last applied remote config is older than 6 hours. A null time counts
     * as epoch 0, so the difference is the whole current time and the fetch always runs if none
     * has succeeded in this process.
     */
    public void getConditionalRemoteConfig()
    {
        long lastUpdatedMs = (sharedInstance.remoteConfigAsOf != null) ?
                sharedInstance.remoteConfigAsOf.getTime() : 0;
        Date currentDate = new Date();
        long diff = currentDate.getTime() - lastUpdatedMs;

        // 21600 * 1000 = 21 600 000 ms; the int product fits without overflow.
        if (diff > (21600 * 1000)) // 6 hours
        {
            Log.d(TAG, "remote config being refreshed.");
            getRemoteConfig();
        }
        else
        {
            Log.d(TAG, "remote config not refreshed.");
        }
    }

    /**
     * Same check as getConditionalRemoteConfig, but for the locations config with a 72-hour
     * window.
     */
    public void getConditionalLocationConfig()
    {
        long lastUpdatedMs = (sharedInstance.remoteLocationConfigAsOf != null) ?
                sharedInstance.remoteLocationConfigAsOf.getTime() : 0;
        Date currentDate = new Date();
        long diff = currentDate.getTime() - lastUpdatedMs;

        // 259200 * 1000 = 259 200 000 ms, still within int range.
        if (diff > (259200 * 1000)) { // 72 hours
            Log.d(TAG, "remote config being refreshed.");
            getLocationConfig();
        } else {
            Log.d(TAG, "remote config not refreshed.");
        }
    }

    /**
     * Sends the installed versionName; if the package lookup fails, an empty version is sent and
     * the fetch still runs.
     */
    public void getRemoteConfig()
    {
        String appVersion;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "";
        }

        getRemoteConfig(appVersion);
    }

    /**
     * True only when the branch_api_key string resource is non-null and non-empty.
     */
    public Boolean enableBranch()
    {
        String branchApiKey = getString(R.string.branch_api_key);
        return ((branchApiKey != null) && (branchApiKey.length() > 0));
    }

    /**
     * Fetches the client's config in the background. The response must be an object holding a
     * config object and a numeric timestamp; the timestamp is stored as config_created_at, and a
     * non-empty config replaces the in-memory and cached copies.
     */
    public void getRemoteConfig(String version)
    {
        WebRequest wr = new WebRequest(this, getString(R.string.api_base_url))
        {
            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);

                JSONObject json = null;
                try
                {

                    JSONObject configObj = new JSONObject(s);
                    // A missing config or an unparsable body throws and leaves json null, so
                    // nothing below changes. If config parses but timestamp is missing, json is
                    // already set, so the config is still applied without a stored timestamp.
                    json = configObj.getJSONObject("config");
                    long timestamp = configObj.getLong("timestamp");

                    SharedPreferences settings;
                    settings = context.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("config_created_at", timestamp);
                    editor.commit();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // An empty object is ignored, so a blank server config cannot replace the local
                // one.
                if (null != json && !json.toString().equals("{}"))
                {

                    sharedInstance.config = json;

                    SharedPreferences settings;
                    settings = context.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    // Cached so the next getLocalConfig starts from this fetched copy.
                    editor.putString(LOCAL_APP_CONFIG_KEY, sharedInstance.config.toString());
                    editor.commit();


                    sharedInstance.isRemoteConfig = true;
                    // Time checked by getConditionalRemoteConfig's 6-hour window.
                    sharedInstance.remoteConfigAsOf = new Date();

                    Log.d("json config", sharedInstance.config.toString());

                    // Local broadcast tells receivers in this process to rebuild menus from the
                    // new config.
                    Intent intent = new Intent("ReloadMenu");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                    try {
                        // Prompts are registered again from the new config; a missing array is
                        // ignored.
                        JSONArray prompts = sharedInstance.config.getJSONArray("PacesetterPrompts");
                        PromptManager.shared.registerPrompts(prompts);
                    } catch (JSONException e) { }

                }
            }
        };

        // debugEnabled switches between test.json and prod.json. The app version is passed as the
        // v query parameter.
        if (debugEnabled)
        {          // Gatekeeper
            wr.execute("clients/"+ Common.getClientID(this) + "/config/test.json?v="+version, "false", "GET");
        }
        else{
            wr.execute("clients/"+ Common.getClientID(this) + "/config/prod.json?v="+version, "false", "GET");
        }
    }

    /**
     * Same version lookup and fallback as getRemoteConfig(), for the locations config.
     */
    public void getLocationConfig()
    {
        String appVersion;
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            appVersion = "";
        }

        getLocationConfig(appVersion);
    }

    /**
     * Fetches the locations config under config/locations with the same response shape as
     * getRemoteConfig. The timestamp is stored as location_config_created_at, and isRemoteConfig
     * is not changed here.
     */
    public void getLocationConfig(String version)
    {
        WebRequest wr = new WebRequest(this, getString(R.string.api_base_url))
        {
            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                JSONObject json = null;
                try
                {
                    JSONObject configObj = new JSONObject(s);
                    // As in getRemoteConfig, a missing timestamp after a valid config still lets
                    // the config be applied.
                    json = configObj.getJSONObject("config");
                    long timestamp = configObj.getLong("timestamp");

                    SharedPreferences settings;
                    settings = context.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("location_config_created_at", timestamp);
                    editor.commit();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }


                // An empty object is ignored, keeping the existing locations config.
                if (null != json && !json.toString().equals("{}"))
                {
                    sharedInstance.locationConfig = json;
                    SharedPreferences settings;
                    settings = context.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString(LOCAL_APP_LOCATIONS_CONFIG_KEY, sharedInstance.locationConfig.toString());
                    editor.commit();

                    // Time checked by getConditionalLocationConfig's 72-hour window.
                    sharedInstance.remoteLocationConfigAsOf = new Date();

                    Log.d("json location config", sharedInstance.locationConfig.toString());
                    // Receivers of RemoteLocationConfigLoaded can rebuild zones from the new
                    // locationConfig.
                    Intent intent = new Intent("RemoteLocationConfigLoaded");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        };

        if (debugEnabled)
        {          // Gatekeeper
            wr.execute("clients/"+ Common.getClientID(this) + "/config/locations/test.json?v="+version, "false", "GET");
        }
        else{
            wr.execute("clients/"+ Common.getClientID(this) + "/config/locations/prod.json?v="+version, "false", "GET");
        }
    }

    /**
     * Sets the groups without notifying anyone; the two-argument overload broadcasts.
     */
    public void setCurrentGolferGroups(String groups) {
        currentGolferGroups = groups;
    }

    /**
     * Broadcasts ReloadMenu only when the list changed, ignoring case. groups must not be null; a
     * null current value counts as a change, because equalsIgnoreCase(null) is false.
     */
    public void setCurrentGolferGroups(Context ctx, String groups) {
        if (!groups.equalsIgnoreCase(currentGolferGroups)) {
            currentGolferGroups = groups;
            Intent intent = new Intent("ReloadMenu");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }

    public String getCurrentGolferGroups() {
        return currentGolferGroups;
    }


    /**
     * Reads PacesetterCustomFontDetails.fontSizeMultiplier.android. A positive value such as 1.2
     * becomes the multiplier; a missing dictionary, a missing key or a value of 0 or less leaves
     * 1.0. It uses whatever config holds at the call.
     */
    private void updateFontSizeMultiplier(){
        JSONObject fontDetails = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");

        if (fontDetails != null) {
            try {
                JSONObject sizeMultipliers = fontDetails.getJSONObject("fontSizeMultiplier");

                if (sizeMultipliers != null){
                    double androidMultiplier = sizeMultipliers.getDouble("android");
                    if (androidMultiplier > 0){
                        fontSizeMultiplier = (float) androidMultiplier;
                        return;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        fontSizeMultiplier = 1.0f;
    }

    /**
     * Posts an analytics event to golfers/analytics/secure with the event name, its params string,
     * the client id and the member id; the response is only logged. A JSON error while building
     * the body is printed, and the request is still sent.
     */
    public void logEvent(String name, String params){
        WebRequest wr = new WebRequest(this, getString(R.string.api_base_url))
        {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("Event", "Logged");
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put( "event_name", name);
            json.put( "params", params);
            json.put("client_id", Common.getClientID(this));
            json.put("golfer_id", Common.getMemberID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wr.execute("golfers/analytics/secure", "true", "POST", json.toString());
    }

    /**
     * Lookup order: experienceConfig, then the current organization's sub-object (only when
     * organizations are enabled), then the app's sub-object (named by the last part of the app
     * id string), then top-level config. The result is false when the key is
     * absent everywhere or its value can't be read as a boolean.
     */
    public Boolean getBool(String index)
    {
        Boolean found = false;
        try
        {
            // experienceConfig wins whenever it has the key. If that value is not a boolean,
            // getBoolean throws and false is returned without trying lower levels; the same holds
            // at every level.
            if (null != sharedInstance.experienceConfig && sharedInstance.experienceConfig.has(index))
            {
                return sharedInstance.experienceConfig.getBoolean(index);
            }
            else if (getOrgsBoolean())
            {
                String orgCode;
                orgCode = sharedInstance.currentOrganizationCode;

                // The organization sub-object is read only when top-level
                // PacesetterEnableOrganizations is true, as reported by getOrgsBoolean.
                if (null != sharedInstance.config && null != sharedInstance.config.optJSONObject(orgCode) && sharedInstance.config.getJSONObject(orgCode).has(index)) {
                    return sharedInstance.config.getJSONObject(orgCode).getBoolean(index);
                }
            }

            // Splitting "androidx.multidex" on dots gives ["androidx", "multidex"], so the
            // sub-object key is always "multidex".
            String [] appStrings = "androidx.multidex".split("\\.");
            if (appStrings.length > 0)
            {
                String baseAppStr = appStrings[appStrings.length-1];
                if (null != sharedInstance.config &&
                        null != sharedInstance.config.optJSONObject(baseAppStr) &&
                        sharedInstance.config.getJSONObject(baseAppStr).has(index))
                {
                    return sharedInstance.config.getJSONObject(baseAppStr).getBoolean(index);
                }
            }

            // Top-level config is the last level tried.
            if (null != sharedInstance.config && sharedInstance.config.has(index))
            {
                return sharedInstance.config.getBoolean(index);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Reads only top-level PacesetterEnableOrganizations, unlike getBool, so neither
     * experienceConfig nor a sub-object can switch it. A missing or non-boolean value gives false.
     */
    public Boolean getOrgsBoolean()
    {
        Boolean found = false;
        try
        {
            if (null != sharedInstance.config && sharedInstance.config.has("PacesetterEnableOrganizations"))
            {
                Log.d(TAG, "OrgsBoolean is: " + sharedInstance.config.getBoolean("PacesetterEnableOrganizations"));
                return sharedInstance.config.getBoolean("PacesetterEnableOrganizations");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Loads a font from assets/fonts named in PacesetterCustomFontDetails. It prefers the
     * per-weight entry of the fonts dictionary and otherwise uses the single font entry. It
     * returns null when there is no dictionary, no usable entry, or the asset cannot be loaded.
     */
    public Typeface getCustomFont(FontType type)
    {

        try
        {
            JSONObject fontDetails = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");

            if (fontDetails != null)
            {
                try
                {
                    JSONObject fontDictionary = fontDetails.getJSONObject("fonts");

                    if (fontDictionary != null)
                    {
                        String fontName = null;
                        // FontType values other than these six return null at once, without trying
                        // the single font entry.
                        switch (type)
                        {
                            case THIN:
                                fontName = fontDictionary.getString("thin");
                                break;
                            case REGULAR:
                                fontName = fontDictionary.getString("regular");
                                break;
                            case BOLD:
                                fontName = fontDictionary.getString("bold");
                                break;
                            case ITALIC:
                                fontName = fontDictionary.getString("italic");
                                break;
                            case MEDIUM:
                                fontName = fontDictionary.getString("medium");
                                break;
                            case HEAVY:
                                fontName = fontDictionary.getString("heavy");
                                break;
                            default:
                                return null;
                        }

                        // A failure loading this file is caught below as well, so a bad per-weight
                        // entry also falls back to font.
                        return getFontFromAsset(fontName);
                    }
                } catch (Exception e)
                {
                    // no usable "fonts" dictionary: fall back to the single "font" entry
                }

                // Throws when font is missing too; the outer catch then leads to null.
                String fontName = fontDetails.getString("font");
                return getFontFromAsset(fontName);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public float fontSizeWithMultiplier(float size){

        // Example: multiplier 1.2 and base size 15 give 18. A NaN product also fails the check
        // below and becomes 1.
        float fSize = fontSizeMultiplier * size;

        // fall back to 1 when the scaled size isn't positive
        if (!(fSize > 0)){
            fSize = 1f;
        }

        return fSize;
    }

    public void setTextWithCustomFont(TextView textView, FontType type, float baseSize)
    {
        // A null typeface from getCustomFont is passed on as is; setTextSize(float) takes scaled
        // pixels.
        textView.setTypeface(getCustomFont(type));
        textView.setTextSize(fontSizeWithMultiplier(baseSize));
    }

    private Typeface getFontFromAsset(String fontName){
        // Font names in config are file names under assets/fonts.
        return Typeface.createFromAsset(getAssets(), "fonts/"+fontName);
    }

    /**
     * Looks in experienceConfig, then the current organization's sub-object, then the sub-object
     * named by the default_org_code string resource, then the top level. Otherwise it returns the
     * string resource resourceDefault. It has no multidex level, and it checks organizations
     * through getBool, so experienceConfig can turn them on here.
     */
    public String getStringJ(String index, int resourceDefault)
    {
        try
        {
            if (null != sharedInstance.experienceConfig && sharedInstance.experienceConfig.has(index))
            {
                return sharedInstance.experienceConfig.getString(index);
            }
            else if (getInstance().getBool("PacesetterEnableOrganizations"))
            {
                String orgCode;
                orgCode = sharedInstance.currentOrganizationCode;

                if (sharedInstance.config != null && sharedInstance.config.optJSONObject(orgCode) != null && sharedInstance.config.getJSONObject(orgCode).has(index))
                {
                    return sharedInstance.config.getJSONObject(orgCode).getString(index);
                }
            }

            // The default organization sub-object is read even when organizations are off, but
            // only when default_org_code passes Common.isStringValid.
            String orgCode = getString(R.string.default_org_code);
            if (Common.isStringValid(orgCode) && sharedInstance.config != null && sharedInstance.config.optJSONObject(orgCode) != null && sharedInstance.config.getJSONObject(orgCode).has(index))
            {
                return sharedInstance.config.getJSONObject(orgCode).getString(index);
            }

            if (null != sharedInstance.config && sharedInstance.config.has(index))
            {
                return sharedInstance.config.getString(index);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Also reached after any JSON error at the levels above.
        return getInstance().getResources().getString(resourceDefault);
    }

    /**
     * Turns the object PacesetterGroupConfig.<index> into "key|value" strings, e.g. {"a":1} gives
     * ["a|1"], in the order of its names(). A missing object falls back to the string-array
     * resource.
     */
    public String[] getSettingsArray(String index, int resourceDefault) {
        try {

            JSONObject row = sharedInstance.config.getJSONObject("PacesetterGroupConfig").getJSONObject(index);

            List<String> items = new ArrayList<String>();
            for (int i = 0; i < row.names().length(); i++) {

                String key = row.names().getString(i);
                items.add(key +"|"+row.get(key));
            }
            return items.toArray(new String[0]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getStringArray(resourceDefault);
    }

    /**
     * Reads a JSON array of strings named index from locationConfig only; when it is absent or
     * unreadable, the resource default is used.
     */
    public String[] getLocationArray(String index, int resourceDefault)
    {
        try
        {
            if (locationConfig != null && locationConfig.has(index))
            {
                JSONArray entries  = locationConfig.getJSONArray(index);
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < entries.length(); i++)
                {
                    items.add(entries.getString(i));
                }
                return items.toArray(new String[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (resourceDefault != 0)
        {

            // Resources whose entry name contains "sections" are integers, not arrays: an integer
            // 3 yields a three-element array of nulls.
            if (getResources().getResourceEntryName(resourceDefault).contains("sections"))
            {
                return new String[getResources().getInteger(resourceDefault)];
            }
            return getResources().getStringArray(resourceDefault);
        }
        else
        {
            // A resource id of 0 means no default, so an empty array is returned.
            return new ArrayList<String>().toArray(new String[0]);
        }
    }

    /**
     * index is a pipe path: "A" names an array, "A|B" the array B inside object A, and "A|B|2"
     * (top level only) element 2 of array B in object A, itself an array. Levels are tried in the
     * same order as getDictionary, and each element is returned through getString.
     */
    public String[] getStringArray(String index, int resourceDefault)
    {
        try
        {

            String[] rowKeys = index.split( "\\|" );
            String firstLevel = rowKeys[0];

            // Only the first path part decides whether a level matches. If that level then lacks
            // the rest of the path, the exception ends the lookup with the resource default. Parts
            // after the second are ignored at this level and the next two.
            if (null != sharedInstance.experienceConfig && sharedInstance.experienceConfig.has(firstLevel))
            {
                JSONArray row = null;
                if (rowKeys.length > 1)
                {
                    row = sharedInstance.experienceConfig.getJSONObject(firstLevel).getJSONArray(rowKeys[1]);
                }else{
                    row = sharedInstance.experienceConfig.getJSONArray(firstLevel);
                }

                List<String> items = new ArrayList<String>();
                for (int i = 0; i < row.length(); i++)
                {
                    items.add(row.getString(i));
                }
                return items.toArray(new String[0]);
            }
            else  if (getInstance().getBool("PacesetterEnableOrganizations"))
            {
                String orgCode;
                orgCode = sharedInstance.currentOrganizationCode;

                if (null != sharedInstance.config && null != sharedInstance.config.optJSONObject(orgCode) && sharedInstance.config.getJSONObject(orgCode).has((firstLevel)))
                {
                    JSONArray row = null;
                    if (rowKeys.length > 1)
                    {
                        row = sharedInstance.config.getJSONObject(orgCode).getJSONObject(firstLevel).getJSONArray(rowKeys[1]);
                    }else{
                        row = sharedInstance.config.getJSONObject(orgCode).getJSONArray(firstLevel);
                    }

                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < row.length(); i++)
                    {
                        items.add(row.getString(i));
                    }
                    return items.toArray(new String[0]);
                }
            }

            // Same "multidex" sub-object as in getBool.
            String [] appStrings = "androidx.multidex".split("\\.");
            if (appStrings.length > 0)
            {
                String baseAppStr = appStrings[appStrings.length - 1];
                if (null != sharedInstance.config &&
                        null != sharedInstance.config.optJSONObject(baseAppStr) &&
                        sharedInstance.config.getJSONObject(baseAppStr).has(firstLevel))
                {

                    JSONArray row = null;
                    if (rowKeys.length > 1) {
                        row = sharedInstance.config.getJSONObject(baseAppStr).getJSONObject(firstLevel).getJSONArray(rowKeys[1]);
                    }else{
                        row = sharedInstance.config.getJSONObject(baseAppStr).getJSONArray(firstLevel);
                    }

                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < row.length(); i++) {

                        items.add(row.getString(i));
                    }
                    return items.toArray(new String[0]);
                }

            }

            // getJSONObject and getJSONArray throw on a missing key rather than return null, so a
            // missing path ends in the catch and the resource default.
            rowKeys = index.split( "\\|" );
            if (rowKeys.length == 2) {
                if (null != sharedInstance.config && null != config.getJSONObject(rowKeys[0]) && null != config.getJSONObject(rowKeys[0]).getJSONArray(rowKeys[1])) {
                    JSONArray row = sharedInstance.config.getJSONObject(rowKeys[0]).getJSONArray(rowKeys[1]);

                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < row.length(); i++) {
                        items.add(row.getString(i));
                    }
                    return items.toArray(new String[0]);
                }
            } else if (rowKeys.length > 2) {
                if (null != sharedInstance.config && null != config.getJSONObject(rowKeys[0])
                        && null != config.getJSONObject(rowKeys[0]).getJSONArray(rowKeys[1])
                        && null != config.getJSONObject(rowKeys[0]).getJSONArray(rowKeys[1]).getJSONArray(Integer.parseInt(rowKeys[2]))) {
                    // Example: "Zones|List|1" reads config.Zones.List, an array of arrays, and
                    // returns the strings in element 1.
                    JSONArray row = sharedInstance.config.getJSONObject(rowKeys[0]).getJSONArray(rowKeys[1]).getJSONArray(Integer.parseInt(rowKeys[2]));

                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < row.length(); i++) {
                        items.add(row.getString(i));
                    }
                    return items.toArray(new String[0]);
                }

            } else if (null != sharedInstance.config && null != sharedInstance.config.getJSONArray(index))
            {
                JSONArray row = sharedInstance.config.getJSONArray(index);
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < row.length(); i++)
                {
                    items.add(row.getString(i));
                }
                return items.toArray(new String[0]);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Same resource fallback rules as getLocationArray.
        if (resourceDefault != 0)
        {

            if (getResources().getResourceEntryName(resourceDefault).contains("sections"))
            {
                return new String[getResources().getInteger(resourceDefault)];
            }
            return getResources().getStringArray(resourceDefault);
        }
        else
        {
            return new ArrayList<String>().toArray(new String[0]);
        }
    }

    /**
     * Builds one "name|id|FBReminderHole|FBReminderPosition" string per course, pairing
     * PacesetterCourseNames and PacesetterCourseIDs by position and reading reminder fields from
     * PacesetterCourseConfig.<id>. It uses the organization sub-object when top-level
     * PacesetterEnableOrganizations is true. Any missing key, the flag included, gives the courses
     * array resource.
     */
    public String[] getCoursesArray()
    {
        try
        {
            JSONObject orgCourseDetails = null;
            if (sharedInstance.config.getBoolean("PacesetterEnableOrganizations"))
            {
                orgCourseDetails = sharedInstance.config.getJSONObject(currentOrganizationCode);
            }
            else
            {
                orgCourseDetails = sharedInstance.config;
            }

            if (null != orgCourseDetails && null != orgCourseDetails.getJSONArray("PacesetterCourseNames") && null != orgCourseDetails.getJSONArray("PacesetterCourseIDs") &&
                    null != orgCourseDetails.getJSONObject("PacesetterCourseConfig"))
            {
                JSONArray courseNames = orgCourseDetails.getJSONArray("PacesetterCourseNames");
                JSONArray courseIDs = orgCourseDetails.getJSONArray("PacesetterCourseIDs");
                JSONObject courseConfig = orgCourseDetails.getJSONObject("PacesetterCourseConfig");


                List<String> items = new ArrayList<String>();
                // IDs are paired with names by index, so the ID array must be at least as long as
                // the name array, or the JSON error gives the resource fallback.
                for (int i = 0; i < courseNames.length(); i++) {

                    String name = courseNames.getString(i);
                    String courseID = courseIDs.getString(i);
                    // the course's own object in PacesetterCourseConfig
                    JSONObject course = courseConfig.getJSONObject(courseID);

                    // A course missing either reminder field throws, so the whole list gives way
                    // to the resource fallback.
                    items.add(name + "|" + courseID + "|" + course.getString("FBReminderHole") +"|"+ course.getString("FBReminderPosition"));
                }
                return items.toArray(new String[0]);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getStringArray(R.array.courses);
    }

    /**
     * Produces pipe-separated zone strings: "type|code|latitude|longitude|radius" for non-beacon
     * zones, and "beacon|code|uuid|major|minor" for beacons, with major or minor left out when
     * absent. Rows come from locationConfig when slow locations are on, otherwise from config. A
     * missing array or field gives the location_zones string-array resource.
     */
    public String[] getLocationZones()
    {
        try
        {
            if (!ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations"))
            {
                // getJSONArray throws on a missing key, so a config without
                // PacesetterLocationZones ends in the resource fallback.
                if (null != sharedInstance.config && config.getJSONArray("PacesetterLocationZones") != null)
                {
                    JSONArray array = sharedInstance.config.getJSONArray("PacesetterLocationZones");

                    List<String> items = new ArrayList<String>();
                    JSONObject row;
                    for (int i = 0; i < array.length(); i++)
                    {
                        row = array.getJSONObject(i);
                        if (!row.getString("type").equals("beacon"))
                        {
                            // Coordinates and radius are copied as text, e.g.
                            // "<type>|GATE|51.5|-0.1|150".
                            items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("latitude") + "|" + row.getString("longitude") + "|" + row.getString("radius"));
                        }
                        else
                        {
                            Log.d("json", row.getString("type"));

                            // Example: {"type":"beacon","code":"C","uuid":"U","major":1} gives
                            // "beacon|C|U|1".
                            if (row.has("minor") && row.has("major"))
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|" + row.getInt("major") + "|" + row.getInt("minor"));
                            else if (row.has("minor"))
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|"  + row.getInt("minor"));
                            else
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|" + row.getInt("major"));
                        }
                    }
                    return items.toArray(new String[0]);
                }
            }
            else
            {
                // locationConfig is still null when neither the cache nor a fetch has supplied it,
                // and then the resource fallback is used.
                if (null != locationConfig && locationConfig.getJSONArray("PacesetterLocationZones") != null)
                {
                    JSONArray array = locationConfig.getJSONArray("PacesetterLocationZones");

                    List<String> items = new ArrayList<String>();
                    JSONObject row;
                    for (int i = 0; i < array.length(); i++)
                    {
                        row = array.getJSONObject(i);
                        if (!row.getString("type").equals("beacon"))
                        {
                            Log.d("json", row.getString("type") + ": " + row.getString("code"));
                            items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("latitude") + "|" + row.getString("longitude") + "|" + row.getString("radius"));
                        }
                        else
                        {
                            Log.d("json", row.getString("type"));

                            if (row.has("minor") && row.has("major"))
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|" + row.getInt("major") + "|" + row.getInt("minor"));
                            else if (row.has("minor"))
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|"  + row.getInt("minor"));
                            else
                                items.add(row.getString("type") + "|" + row.getString("code") + "|" + row.getString("uuid") + "|" + row.getInt("major"));
                        }
                    }
                    return items.toArray(new String[0]);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The fallback resource is looked up by the name location_zones.
        return getResources().getStringArray(getResources().getIdentifier("location_zones", "array", getPackageName()));
    }

    /**
     * Uses the same level order as getBool and returns the object stored under index. It returns
     * null when the key is found nowhere or when the value at the first level that has it is not
     * an object; errors are not printed.
     */
    public JSONObject getDictionary(String index)
    {
        JSONObject dictionary = null;
        try
        {
            if (null != sharedInstance.experienceConfig && sharedInstance.experienceConfig.has(index))
            {
                return sharedInstance.experienceConfig.getJSONObject(index);
            }
            else if (getInstance().getBool("PacesetterEnableOrganizations"))
            {
                String orgCode;
                orgCode = sharedInstance.currentOrganizationCode;

                if (null != sharedInstance.config && null != sharedInstance.config.optJSONObject(orgCode) && sharedInstance.config.getJSONObject(orgCode).has(index))
                {
                    return sharedInstance.config.getJSONObject(orgCode).getJSONObject(index);
                }
            }

            String [] appStrings = "androidx.multidex".split("\\.");
            if (appStrings.length > 0)
            {
                String baseAppStr = appStrings[appStrings.length-1];
                if (null != sharedInstance.config &&
                        null != sharedInstance.config.optJSONObject(baseAppStr) &&
                        sharedInstance.config.getJSONObject(baseAppStr).has(index))
                {
                    return sharedInstance.config.getJSONObject(baseAppStr).getJSONObject(index);
                }
            }

            if (null != sharedInstance.config && sharedInstance.config.has(index))
            {
                return sharedInstance.config.getJSONObject(index);
            }

        } catch (JSONException e)
        {

        }

        return dictionary;
    }

    /**
     * True at the first level that has the key, checking the same levels as getBool; values are
     * not read, so a value of any type counts.
     */
    public Boolean configHas(String index)
    {
        Boolean found = false;
        try
        {
            if (null != sharedInstance.experienceConfig && sharedInstance.experienceConfig.has(index))
            {
                return true;
            }
            else if (getOrgsBoolean())
            {
                String orgCode;
                orgCode = sharedInstance.currentOrganizationCode;

                if (null != sharedInstance.config && null != sharedInstance.config.optJSONObject((orgCode)) && sharedInstance.config.getJSONObject(orgCode).has(index))
                {
                    return true;
                }
            }


            String [] appStrings = "androidx.multidex".split("\\.");
            if (appStrings.length > 0)
            {
                String baseAppStr = appStrings[appStrings.length-1];
                if (null != sharedInstance.config &&
                        null != sharedInstance.config.optJSONObject(baseAppStr) &&
                        sharedInstance.config.getJSONObject(baseAppStr).has(index))
                {
                    return true;
                }
            }

            if (null != sharedInstance.config && sharedInstance.config.has(index))
            {
                return true;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Obtains the HIDMobileAccess instance only when the hid_invitation_code stored in
     * SecurePreferences passes Common.isStringValid; otherwise it does nothing.
     */
    public void initHIDMobileAccess(Context ctx) {

        SecurePreferences preferences = new SecurePreferences(ctx, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

        String invitationCode = preferences.getString("hid_invitation_code");

        if (Common.isStringValid(invitationCode)) {
            HIDMobileAccess.getInstance(ctx);
        }
    }

    public void initLocation()
    {
        Log.i(TAG, "initLocation called");

        // On API 26 and newer RegionJobService is scheduled instead of starting the two services
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            RegionJobService.schedule(this);
            Log.i(TAG, "RegionJobService started");
        }
        else
        {
            startService(new Intent(this, LocationService.class));

            startService(new Intent(this, PassiveLocationService.class));
            Log.i(TAG, "location started, passive started");
        }
    }

    /**
     * Posts only when debugEnabled.
     */
    public void debugNotification(String title, String body)
    {
        if (debugEnabled)
        {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel setup is called from API 24 here, but ensureNotificationChannel itself acts
            // only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                ensureNotificationChannel(notificationManager, "catch-all-channel");
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "catch-all-channel")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body))
                    .setAutoCancel(false)
                    .setContentText(body);

            if (notificationManager != null)
            {
                // Id 2 is shared with sendFBReminder, so each replaces the other's notification.
                notificationManager.notify(2, builder.build());
            }
        }
    }

    /**
     * Handles an entry reported by zone code; beacons use the Region overload below. It posts a
     * debug notification and starts the location services for the platform level. For codes
     * without "passive" in any case, it also reports the code through sendLocation.
     */
    public void didEnterRegion(String code)
    {
        debugNotification("didEnterRegion", code);

        Log.i(TAG, "didEnterRegion: " + code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForegroundService(new Intent(this, OreoLocationService.class));
        }
        else
        {
            startService(new Intent(this, LocationService.class));
            startService(new Intent(this, PassiveLocationService.class));
        }

        // Example: "Passive_North" contains "passive" after lowercasing and is not reported;
        // "HOLE1" is reported.
        if (!code.toLowerCase().contains("passive"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(new Intent(this, OreoLocationService.class));
            }
            else
            {
               startService(new Intent(this, LocationService.class));
            }
            sendLocation(code);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            startService(new Intent(this, PassiveLocationService.class));
        }
    }

    /**
     * Only logs and posts a debug notification; nothing is sent to the server from here.
     */
    public void didExitRegion(String code)
    {
        Log.i(TAG, "didExitRegion: " + code);
        debugNotification("didExitRegion", code);
    }

    /**
     * Reports leaving a zone with a PUT of {"code": code} to golfers/<member id>/location. It does
     * nothing without a member id, and any error is dropped.
     */
    public void exitLocation(String code) {
        Log.i(TAG, "exitLocation (will send location): " + code);
        String userID = Common.getMemberID(this);
        if (userID == null || userID.equals("")) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            WebRequest wr = new WebRequest(this, getString(R.string.api_base_url)) {
                @Override
                public void onPostExecute(String result) {
                    Log.i("Result:", result);
                }
            };
            wr.execute(String.format("golfers/%s/location", userID), "true", "put", json.toString());
        }
        catch (Exception e) {

        }
    }

    public void sendLocation(String code)
    {
        // Entry report without coordinates: only code is sent.
        sendLocation(code, null, null, null);
    }

    /**
     * POSTs code, optional latitude and longitude, and optional accuracy to golfers/<member
     * id>/location. Longitude is added only together with latitude, keyed on latitude being
     * non-null. It is skipped without a member id, and errors are logged.
     */
    public void sendLocation(String code, Double latitude, Double longitude, Double accuracy)
    {
        Log.i(TAG, "sendLocation called: " + code + " (" + latitude + " " + longitude + ")");

        String userID = Common.getMemberID(this);
        if (null != userID && !userID.equals(""))
        {
            try
            {
                JSONObject json = new JSONObject();
                json.put("code", code);
                if (null != latitude)
                {
                    json.put("latitude", latitude);
                    json.put("longitude", longitude);
                }
                if (null != accuracy)
                {
                    json.put("accuracy", accuracy);
                }

                WebRequest wr = new WebRequest(this, getString(R.string.api_base_url))
                {
                    @Override
                    public void onPostExecute(String result)
                    {
                        Log.i("Result:", result);
                    }
                };

                wr.execute(String.format("golfers/%s/location", userID), "true", "post", json.toString());
            }
            catch (Exception e)
            {
                Log.e("ProximityIntentReceiver", "Fence error", e);
            }
        }
    }

    public static void ensureNotificationChannel(NotificationManager notificationManager, String channelID)
    {
        // Shorthand for an audible channel named "Club Communication".
        ensureNotificationChannel(notificationManager, channelID, "Club Communication", false);
    }

    // recreates the channel; a silent channel gets low importance and no sound
    public static void ensureNotificationChannel(NotificationManager notificationManager, String channelID, String name, boolean silent)
    {
        // Notification channels exist only from API 26; below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Deleting first lets the importance and sound chosen in this call take effect, since
            // createNotificationChannel does not change those on an existing channel.
            if (notificationManager.getNotificationChannel(channelID) != null) {
                notificationManager.deleteNotificationChannel(channelID);
            }

            NotificationChannel groupChannel;
            if (silent)
            {
                groupChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_LOW);
                groupChannel.setSound(null, null);
            }
            else
            {
                groupChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_DEFAULT);
            }
            notificationManager.createNotificationChannel(groupChannel);
        }
    }

    /**
     * Parses the default array of PacesetterHomeDetails from experienceConfig, from the
     * organization sub-object when top-level PacesetterEnableOrganizations is true, or from
     * top-level config. A string entry becomes an ExecutableAction built from that string, an
     * array entry goes through createFromArray, and other entries are skipped.
     */
    @Nullable
    public ArrayList<ExecutableAction> getHomeDetails()
    {
        JSONArray defaultExecs = null;
        try
        {
            // getBoolean throws when the flag is missing, which skips parsing and returns the
            // cached list.
            Boolean enableOrgs = sharedInstance.config.getBoolean("PacesetterEnableOrganizations");
            if (sharedInstance.experienceConfig != null && sharedInstance.experienceConfig.has("PacesetterHomeDetails"))
            {
                defaultExecs = sharedInstance.experienceConfig.getJSONObject("PacesetterHomeDetails").getJSONArray("default");
            }
            else if (enableOrgs)
            {
                defaultExecs = sharedInstance.config.getJSONObject(currentOrganizationCode).getJSONObject("PacesetterHomeDetails").getJSONArray("default");

            }
            else if (sharedInstance.config != null)
                defaultExecs = sharedInstance.config.getJSONObject("PacesetterHomeDetails").getJSONArray("default");

            if (defaultExecs != null)
            {
                ArrayList<ExecutableAction> actions = new ArrayList<>();
                ExecutableAction action;
                Object o;

                for (int i = 0; i < defaultExecs.length(); i++)
                {
                    action = null;

                    o = defaultExecs.get(i);

                    if (o.getClass().equals(String.class))
                    {
                        action = new ExecutableAction((String)o);
                    }
                    else if (o.getClass().equals(JSONArray.class))
                    {
                        action = ExecutableAction.createFromArray((JSONArray)o);
                    }

                    if (action != null)
                        actions.add(action);
                }

                // Only a non-empty result replaces mHomeDetails, so a failed or empty parse
                // returns the last good list, or null if there never was one.
                if (actions.size() > 0)
                {
                    mHomeDetails = actions;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Unable to parse home details");
        }

        return mHomeDetails;
    }

    /**
     * Same source order and parsing as getHomeDetails, for PacesetterMainMenuDetails. Nothing is
     * cached: a failure or empty result gives an empty list, never null.
     */
    @Nullable
    public ArrayList<ExecutableAction> getMainMenuDetails() {
        ArrayList<ExecutableAction> menuDetails = new ArrayList<>();

        JSONArray defaultExecs = null;
        try {
            Boolean enableOrgs = sharedInstance.config.getBoolean("PacesetterEnableOrganizations");

            if (sharedInstance.experienceConfig != null && sharedInstance.experienceConfig.has("PacesetterMainMenuDetails")) {
                defaultExecs = sharedInstance.experienceConfig.getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");
            } else if (enableOrgs) {
                defaultExecs = sharedInstance.config.getJSONObject(currentOrganizationCode).getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");

            } else if (sharedInstance.config != null) {
                defaultExecs = sharedInstance.config.getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");
            }

            if (defaultExecs != null) {
                ArrayList<ExecutableAction> actions = new ArrayList<>();
                ExecutableAction action;
                Object o;

                for (int i = 0; i < defaultExecs.length(); i++) {
                    action = null;

                    o = defaultExecs.get(i);

                    if (o.getClass().equals(String.class)) {
                        action = new ExecutableAction((String)o);
                    }
                    else if (o.getClass().equals(JSONArray.class)) {
                        action = ExecutableAction.createFromArray((JSONArray)o);
                    }

                    if (action != null)
                        actions.add(action);
                }

                if (actions.size() > 0) {
                    menuDetails = actions;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Unable to parse home details");
        }

        return menuDetails;
    }

    @Nullable
    private String getMenuColorString(String index){
        // Returns PacesetterCustomFontDetails.menu.<index> as text, or null when the dictionary,
        // the menu object or the key is missing.
        JSONObject fontDetails = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");

        if (fontDetails != null) {
            try {
                JSONObject menuConfig = fontDetails.getJSONObject("menu");

                if (menuConfig != null) {
                    return menuConfig.getString(index);
                }

            } catch (Exception e) {
                Log.d(TAG, "CustomFonts Exception");
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    private String getLoginColorString(String index){
        // Same as getMenuColorString but reads the login object; it also supplies the login text
        // sizes.
        JSONObject fontDetails = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");

        if (fontDetails != null) {
            try {
                JSONObject loginConfig = fontDetails.getJSONObject("login");

                if (loginConfig != null) {
                    return loginConfig.getString(index);
                }

            } catch (Exception e) {
                Log.d(TAG, "CustomFonts Exception");
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getMenuSectionColor(){

        int color;
        // White when menusectioncolor is not configured; otherwise the string is converted by
        // Common.getColorFromString.
        String hexColor = getMenuColorString("menusectioncolor");

        if (hexColor != null){
            color = Common.getColorFromString(hexColor, true);
        }
        else {
            color = Color.WHITE;
        }

        return color;
    }

    public int getMenuSectionFontColor(){

        int color;
        // Black when menusectionfontcolor is not configured.
        String hexColor = getMenuColorString("menusectionfontcolor");

        if (hexColor != null){
            color = Common.getColorFromString(hexColor, true);
        }
        else {
            color = Color.BLACK;
        }

        return color;
    }

    public int getLoginColor(){

        int color;
        // Black when logincolor is not configured.
        String hexColor = getLoginColorString("logincolor");

        if (hexColor != null){
            color = Common.getColorFromString(hexColor, true);
        }
        else {
            color = Color.BLACK;
        }

        return color;
    }

    public int getLoginCancelColor(){
        int color;
        // Black when cancelcolor is not configured.
        String hexColor = getLoginColorString("cancelcolor");

        if (hexColor != null){
            color = Common.getColorFromString(hexColor, true);
        }
        else {
            color = Color.BLACK;
        }

        return color;
    }

    public float getLoginTextSize(){
        // Size from login.loginsize, e.g. "18" gives 18; 20 when not configured.
        float loginSize = 20;
        String size = getLoginColorString("loginsize");

        if (size != null){
            loginSize = Float.parseFloat(size);
        }

        return loginSize;
    }

    public float getLoginBodyTextSize(){
        // Same as getLoginTextSize but reads login.bodysize, also defaulting to 20.
        float loginSize = 20;
        String size = getLoginColorString("bodysize");

        if (size != null){
            loginSize = Float.parseFloat(size);
        }

        return loginSize;
    }

    /**
     * Posts an auto-cancelling reminder whose text is message and whose title is
     * PacesetterCourseName, or else the client_name resource. Tapping opens NotificationsActivity
     * when NotificationsEnabled is true, otherwise GolferMainActivity. Sound, vibration and LED
     * settings are added to the built notification.
     */
    public static void sendFBReminder(String message, Context context)
    {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a notification service nothing is posted.
        if (notificationManager == null)
            return;

        PendingIntent contentIntent = null;

            if (ApplicationPS.getInstance().getBool("NotificationsEnabled"))
            {
                Intent intent = new Intent(context, NotificationsActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }
            else
            {
                Intent intent = new Intent(context, GolferMainActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            ensureNotificationChannel(notificationManager, "catch-all-channel");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "catch-all-channel")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ApplicationPS.getInstance().getStringJ("PacesetterCourseName", R.string.client_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setContentText(message);

        builder.setContentIntent(contentIntent);

        Notification note = builder.build();
        note.defaults |= Notification.DEFAULT_SOUND;
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.ledARGB = 0xFF57A147;
        // LED on for 300 ms and off for 1000 ms, shown through FLAG_SHOW_LIGHTS.
        note.ledOnMS = 300;
        note.ledOffMS = 1000;
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Id 2 is shared with debugNotification, so a new reminder replaces the previous one.
        notificationManager.notify(2, note);
    }

    /**
     * Finds the args of the action named launcher, ignoring case, in home details first. The main
     * menu is searched only when that gives null, and the result is null when neither has the
     * action.
     */
    public ArrayList<String> argsForLauncher(Context ctx, String launcher)
    {
        ArrayList<String> argList = parseActions(ctx, launcher, ApplicationPS.getInstance().getHomeDetails());
        if (argList == null) {
            argList = parseActions(ctx, launcher, ApplicationPS.getInstance().getMainMenuDetails());
        }
        return argList;
    }

    /**
     * A top-level match ends the search at once; otherwise the action's sub-actions permitted for
     * ctx are searched. Returns null for a null or empty list or when nothing matches.
     */
    private ArrayList<String> parseActions(Context ctx, String launcher, ArrayList<ExecutableAction> actions) {
        ArrayList<String> argList = null;

        if (actions != null && actions.size() > 0)
        {
            for (ExecutableAction action: actions)
            {
                if (Common.isStringValid(action.getAction()) && action.getAction().equalsIgnoreCase(launcher))
                {
                    argList = action.getArgs();
                    break;
                }
                else
                {
                    ArrayList<ExecutableAction> subActions = action.getPermissionedSubDetailsWithContext(ctx);
                    if (subActions != null && subActions.size() > 0)
                    {
                        for (ExecutableAction subAction: subActions)
                        {
                            if (Common.isStringValid(subAction.getAction()) && subAction.getAction().equalsIgnoreCase(launcher))
                            {
                                argList = subAction.getArgs();
                                break;
                            }
                        }
                    }
                }
            }
        }

        return argList;
    }

    @Override
    public void didEnterRegion(Region region) {
        // Callbacks for regions that are no longer beacon zones in the current config are ignored.
        if (!isRegionMonitored(region)) {
            return;
        }
        // Counts entries per region id so that only the first is reported. Example: an entry gives
        // count 1 and a POST; a second entry gives 2 and sends nothing. If an exit is pending, the
        // entry cancels it and resets the count to 1 without a new report, since no exit was sent.
        String uniqueId = region.getUniqueId();
        Log.i(TAG, String.format("I saw a beacon: %s", uniqueId));

        // if there is an exit pending, cancel it
        if (beaconExitTasks.containsKey(uniqueId)) {
            BeaconExitTask task = beaconExitTasks.get(uniqueId);
            if (null != task) {
                // cancel(true) interrupts the sleeping task, which then returns without sending
                // the exit.
                task.cancel(true);
            }
            beaconExitTasks.remove(uniqueId);
            enteredBeacons.put(uniqueId, 1);
        }
        else {
            if (!enteredBeacons.containsKey(region.getUniqueId())) {
                enteredBeacons.put(uniqueId, 1);
            } else {
                Integer eventCount = enteredBeacons.get(uniqueId);
                // A stored 0, left after an exit was queued or sent, restarts at 1, so the next
                // entry is reported again.
                enteredBeacons.put(uniqueId, eventCount != null && eventCount >= 1 ? eventCount + 1 : 1);
            }

            Log.i(TAG, String.format("Beacon count for %s: %s", uniqueId, enteredBeacons.get(uniqueId)));
            // Objects.equals compares without unboxing a possibly null count.
            if (Objects.equals(enteredBeacons.get(uniqueId), 1)) {
                Log.i(TAG, String.format("Sending entry for beacon: %s", uniqueId));
                ApplicationPS.getInstance().sendLocation(uniqueId);
            }
        }
    }

    @Override
    public void didExitRegion(Region region) {
        if (!isRegionMonitored(region)) {
            return;
        }
        // Decrements the region's count, never below 0, and at 0 queues a BeaconExitTask that
        // sends the exit after beaconExitDelayMs. Example: a drop from 2 to 1 queues nothing, and
        // a drop from 1 to 0 queues the exit. An exit for a region never entered stores 0 and also
        // queues one.
        String uniqueId = region.getUniqueId();

        if (!enteredBeacons.containsKey(region.getUniqueId())) {
            enteredBeacons.put(uniqueId, 0);
        } else {
            Integer eventCount = enteredBeacons.get(uniqueId);
            eventCount = (eventCount == null) ? 0 : eventCount;
            enteredBeacons.put(uniqueId, eventCount > 0 ? eventCount - 1 : 0);
        }
        Integer eventCount = enteredBeacons.get(uniqueId);
        if (eventCount == null || eventCount == 0) {
            Log.i(TAG, String.format("Queuing an exit for beacon %s", uniqueId));
            BeaconExitTask exitTask = new BeaconExitTask(uniqueId);
            // On the thread pool, so the wait holds up no other task (location sends, other exits).
            exitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Stored so a re-entry in didEnterRegion can find and cancel it.
            beaconExitTasks.put(uniqueId, exitTask);
        }
    }

    /**
     * State reports are ignored; only enter and exit callbacks drive reporting.
     */
    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    /**
     * True only when the region id equals the code of a beacon zone in the current
     * getLocationZones result, which is rebuilt from config on each call.
     */
    private boolean isRegionMonitored(Region region) {
        String[] locationZones = ApplicationPS.getInstance().getLocationZones();

        for (String locationZone: locationZones)
        {
            String[] fields = locationZone.split("\\|");
            if (fields[0].equals("beacon")) {
                String code = fields[1];
                if (region.getUniqueId().equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sleeps beaconExitDelayMs in the background, then sends the exit through exitLocation, unless
     * an interrupt from cancellation arrives first.
     */
    private static class BeaconExitTask extends AsyncTask<Void, Void, String> {

        private final String uniqueId;

        public BeaconExitTask(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // delay the exit so that a re-entry in the meantime can cancel it
                Thread.sleep(beaconExitDelayMs);
            } catch (InterruptedException e) {
                // Reached when didEnterRegion cancels this task during the wait; nothing is sent.
                String result = String.format("Exit for %s cancelled.", uniqueId);
                Log.i(TAG, result);
                return result;
            }

            // Sent, so no longer pending: a later entry is a new entry and is sent.
            beaconExitTasks.remove(uniqueId, this);
            // The two-argument remove above drops the entry only while it still maps to this task,
            // so a newer task for the same id stays in place.
            getInstance().exitLocation(uniqueId);
            String result = String.format("Exit for %s sent.", uniqueId);
            Log.i(TAG, result);
            return result;
        }
    }
}
