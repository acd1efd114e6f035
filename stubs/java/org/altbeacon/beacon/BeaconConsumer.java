// Stand-in for AltBeacon's BeaconConsumer (AltBeacon is not served here): told when BeaconManager.bind has connected.
package org.altbeacon.beacon;

public interface BeaconConsumer {
    void onBeaconServiceConnect();
}
