// Stand-in for AltBeacon's BootstrapNotifier (AltBeacon is not served here): the monitor notifier a RegionBootstrap reports to.
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.MonitorNotifier;

public interface BootstrapNotifier extends MonitorNotifier {
}
