// Stand-in for AltBeacon's RegionBootstrap (AltBeacon is not served here): monitors the given regions for a BootstrapNotifier.
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegionBootstrap {
    private final BootstrapNotifier notifier;
    private final List<Region> regions;

    public RegionBootstrap(BootstrapNotifier notifier, List<Region> regions) {
        this.notifier = notifier;
        this.regions = new ArrayList<>(regions);
        BeaconManager manager = BeaconManager.getInstanceForApplication(null);
        for (Region region : this.regions) {
            // Monitors at once without binding; AltBeacon's RegionBootstrap binds first and starts
            // monitoring on connect.
            manager.addMonitoredRegion(region, notifier);
        }
    }

    public BootstrapNotifier getNotifier() {
        return notifier;
    }

    public List<Region> getRegions() {
        return Collections.unmodifiableList(regions);
    }
}
