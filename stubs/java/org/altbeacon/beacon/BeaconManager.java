// Stand-in for AltBeacon's BeaconManager (AltBeacon is not served here): binding, scan periods and region monitoring, no radio.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound consumers are told onBeaconServiceConnect on the main thread, as the service connection
 * would. Monitored regions are kept; region events come only from notifyRegionState (no scanning).
 */
public class BeaconManager {
    private static BeaconManager instance;
    private static boolean androidLScanningDisabled;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BeaconConsumer> consumers = new ArrayList<>();
    // Region -> notifier that monitors it; null means the notifier set with setMonitorNotifier.
    private final Map<Region, MonitorNotifier> monitoredRegions = new LinkedHashMap<>();
    private MonitorNotifier monitorNotifier;
    private long backgroundBetweenScanPeriod;
    private long foregroundBetweenScanPeriod;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public static void setAndroidLScanningDisabled(boolean disabled) {
        androidLScanningDisabled = disabled;
    }

    public static boolean isAndroidLScanningDisabled() {
        return androidLScanningDisabled;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        backgroundBetweenScanPeriod = millis;
    }

    public void setForegroundBetweenScanPeriod(long millis) {
        foregroundBetweenScanPeriod = millis;
    }

    public long getBackgroundBetweenScanPeriod() {
        return backgroundBetweenScanPeriod;
    }

    public long getForegroundBetweenScanPeriod() {
        return foregroundBetweenScanPeriod;
    }

    public synchronized boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public synchronized void bind(final BeaconConsumer consumer) {
        if (consumers.contains(consumer)) {
            return;
        }
        consumers.add(consumer);
        mainHandler.post(() -> {
            if (isBound(consumer)) {
                consumer.onBeaconServiceConnect();
            }
        });
    }

    /** The last consumer to unbind stops the monitoring started through setMonitorNotifier. */
    public synchronized void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            monitoredRegions.values().removeIf(n -> n == null);
        }
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public MonitorNotifier getMonitorNotifier() {
        return monitorNotifier;
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        if (consumers.isEmpty()) {
            throw new RemoteException("The BeaconManager is not bound to the service");
        }
        monitoredRegions.put(region, null);
    }

    /** Used by RegionBootstrap: the region is monitored for the given notifier. */
    public synchronized void addMonitoredRegion(Region region, MonitorNotifier notifier) {
        monitoredRegions.put(region, notifier);
    }

    public synchronized List<Region> getMonitoredRegions() {
        return new ArrayList<>(monitoredRegions.keySet());
    }

    /**
     * Reports a monitored region as entered (INSIDE) or left (OUTSIDE) to the notifier that
     * monitors it. Returns false, telling no one, when the region is not monitored.
     */
    public boolean notifyRegionState(Region region, int state) {
        MonitorNotifier notifier;
        synchronized (this) {
            if (!monitoredRegions.containsKey(region)) {
                return false;
            }
            notifier = monitoredRegions.get(region);
        }
        if (notifier == null) {
            notifier = monitorNotifier;
        }
        if (notifier == null) {
            return false;
        }
        if (state == MonitorNotifier.INSIDE) {
            notifier.didEnterRegion(region);
        } else {
            notifier.didExitRegion(region);
        }
        notifier.didDetermineStateForRegion(state, region);
        return true;
    }
}
