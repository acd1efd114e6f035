// Stand-in for AltBeacon's MonitorNotifier (AltBeacon is not served here): region enter/exit/state callbacks.
package org.altbeacon.beacon;

public interface MonitorNotifier {
    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
