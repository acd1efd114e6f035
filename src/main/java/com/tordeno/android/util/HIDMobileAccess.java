/*
 * Sets up and drives the Origo mobile keys API as a single shared object. getInstance creates it,
 * stores the context and runs applicationStartup, which initializes the API with a scan
 * configuration, starts the keys, registers the reader and HCE listeners and begins scanning.
 * Startup then continues through callbacks. When the keys transaction completes, an endpoint that
 * is not set up yet is set up with an invitation code read from SecurePreferences. A new or
 * existing endpoint is then updated, and the update enables HCE and starts scanning again.
 * attemptUnlock lets the user open the nearest reader by hand, and the closest-lock trigger
 * reports back through onLockInRange.
 */
package com.tordeno.android.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.hid.origo.api.OrigoApiConfiguration;
import com.hid.origo.api.OrigoMobileKeys;
import com.hid.origo.api.OrigoMobileKeysApi;
import com.hid.origo.api.OrigoMobileKeysCallback;
import com.hid.origo.api.OrigoMobileKeysException;
import com.hid.origo.api.OrigoMobileKeysProgressCallback;
import com.hid.origo.api.OrigoProgressEvent;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.OrigoReaderConnectionInfoType;
import com.hid.origo.api.ble.OrigoOpeningResult;
import com.hid.origo.api.ble.OrigoOpeningStatus;
import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;
import com.hid.origo.api.ble.OrigoReaderConnectionCallback;
import com.hid.origo.api.ble.OrigoReaderConnectionListener;
import com.hid.origo.api.ble.OrigoRssiSensitivity;
import com.hid.origo.api.ble.OrigoScanConfiguration;
import com.hid.origo.api.ble.OrigoScanMode;
import com.hid.origo.api.ble.OrigoTapOpeningTrigger;
import com.hid.origo.api.ble.OrigoTwistAndGoOpeningTrigger;
import com.hid.origo.api.hce.OrigoHceConnectionCallback;
import com.hid.origo.api.hce.OrigoHceConnectionListener;

public class HIDMobileAccess implements MobileKeysApiFactory, HIDMobileAccessClosestLockTrigger.LockInRangeListener {
    private String TAG = "HIDMobileAccess";

    public Context context;
    /**
     * Null until getInstance succeeds; set back to null when startup throws.
     */
    private static HIDMobileAccess instance;
    private static final int LOCK_SERVICE_CODE = 2;
    private OrigoMobileKeysApi mobileKeysFactory;
    /**
     * Built with this object as its LockInRangeListener. It is one of the opening triggers in the
     * scan configuration, and attemptUnlock also uses it to open the nearest reader.
     */
    private HIDMobileAccessClosestLockTrigger closestLockTrigger = new HIDMobileAccessClosestLockTrigger(this);

    /**
     * Only the first successful call's context is kept; later calls return the existing instance
     * and ignore their argument. A startup failure reaches the caller as a RuntimeException, for
     * example the IllegalStateException from initializeMobileKeysApi.
     */
    public static HIDMobileAccess getInstance(Context context) {
        if (HIDMobileAccess.instance == null) {
            HIDMobileAccess.instance = new HIDMobileAccess();
            instance.context = context;
            // instance is already assigned here. If startup throws, it is cleared, so the next call
            // starts again.
            try {
                instance.applicationStartup();
            } catch (RuntimeException e) {
                HIDMobileAccess.instance = null;
                throw e;
            }
        }

        return HIDMobileAccess.instance;
    }

    protected HIDMobileAccess() {

    }

    /**
     * The order matters. getMobileKeys and getReaderConnectionController both read
     * mobileKeysFactory, which stays null until initializeMobileKeysApi sets it, so the API must
     * be initialized first.
     */
    public void applicationStartup() {

        android.util.Log.d(TAG, "applicationStartup()");

        initializeMobileKeysApi();

        getMobileKeys().applicationStartup(getMobileKeysStartupCallback());

        // Both callbacks register on the stored context so that reader and HCE session events
        // reach the listeners built below.
        OrigoReaderConnectionCallback callback = new OrigoReaderConnectionCallback(this.context);
        callback.registerReceiver(getReaderConnectionListener());

        OrigoHceConnectionCallback hceCallback = new OrigoHceConnectionCallback(this.context);
        hceCallback.registerReceiver(getHceConnectionListener());

        // Scanning starts here without waiting for the startup callback; the endpoint update
        // callback starts it again once the endpoint is current.
        getReaderConnectionController().startScanning();

    }

    @Override
    public OrigoScanConfiguration getScanConfiguration() {
        android.util.Log.d(TAG, "getScanConfiguration()");

        // Three triggers can open a door: tap, twist-and-go, and closestLockTrigger, which
        // attemptUnlock drives. Background scanning is allowed and RSSI sensitivity is set to
        // high.
        OrigoScanConfiguration scanConfig = new OrigoScanConfiguration.Builder(
                new OrigoOpeningTrigger[] {
                        new OrigoTapOpeningTrigger(this.context),
                        new OrigoTwistAndGoOpeningTrigger(this.context),
                        closestLockTrigger
                },
                LOCK_SERVICE_CODE)
                .setAllowBackgroundScanning(true)
                .setRssiSensitivity(OrigoRssiSensitivity.HIGH).build();
        scanConfig.setScanMode(OrigoScanMode.OPTIMIZE_PERFORMANCE);
        return scanConfig;
    }

    @Override
    public OrigoMobileKeys getMobileKeys() {
        return mobileKeysFactory.getMobileKeys();
    }

    /**
     * Called from applicationStartup before anything else. It fetches the API singleton and
     * initializes it with the context and getScanConfiguration(). If the API still reports itself
     * uninitialized, it throws, and getInstance then resets the instance and rethrows.
     */
    private void initializeMobileKeysApi() {

        android.util.Log.d(TAG, "initializeMobileKeysApi()");

        OrigoApiConfiguration configuration = new OrigoApiConfiguration.Builder().
                setApplicationId("APPLICATION_ID_PLACEHOLDER").
                setApplicationDescription("Example app").build();

        this.mobileKeysFactory = OrigoMobileKeysApi.getInstance();

        this.mobileKeysFactory.initialize(this.context, configuration, this.getScanConfiguration(), TAG);

        if(!this.mobileKeysFactory.isInitialized()) {
            throw new IllegalStateException();
        }
    }

    /**
     * Continues applicationStartup. If the endpoint is already set up, it only needs an update.
     * Otherwise it is set up first with the stored invitation code, and getEndpointSetupCallback
     * then runs the update.
     */
    public OrigoMobileKeysCallback getMobileKeysStartupCallback() {
        return new OrigoMobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                try {
                    if (getMobileKeys().isEndpointSetupComplete()) {
                        android.util.Log.d(TAG, "isEndpointSetupComplete() = true, call endpointUpdate()");

                        getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
                    } else {
                        android.util.Log.d(TAG, "isEndpointSetupComplete() = false, call endpointSetup()");

                        // This is the code that allows us to store and retrieve
                        // secure SharedPreferences
                        final SecurePreferences sharedPreferences = new SecurePreferences(context,
                                "secure-preferences",
                                "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                        String invitation_code = sharedPreferences.getString("hid_invitation_code");

                        getMobileKeys().endpointSetup(getEndpointSetupCallback(), invitation_code);
                    }
                } catch (Exception ex) {

                    // Any exception, from getMobileKeys, SecurePreferences or the endpoint calls,
                    // is only logged here, so the chain stops with no retry.
                    Log.d(TAG, "Bad stuff happened in handleMobileKeysTransactionCompleted(): " + ex.getStackTrace());

                }
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException ex) {
                android.util.Log.d(TAG, "Bad stuff happened, currently in handleMobileKeysTransactionFailed(): " + ex.getStackTrace().toString());

            }
        };
    }

    /**
     * Runs only after endpointSetup. On success it moves to the same endpoint update an already
     * set-up endpoint gets; on failure the chain stops after logging.
     */
    private OrigoMobileKeysCallback getEndpointSetupCallback() {

        return new OrigoMobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                android.util.Log.d(TAG, "In handleMobileKeysTransactionCompleted()");

                getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException ex) {
                android.util.Log.d(TAG, "Bad stuff happened, currently in handleMobileKeysTransactionFailed(): " + ex.getStackTrace());

            }
        };
    }

    /**
     * Last step of the chain, and also the callback updateEndpoint uses. On success it enables HCE
     * and starts scanning again. Progress events are ignored.
     */
    private OrigoMobileKeysProgressCallback getEndpointUpdateCallback() {
        return new OrigoMobileKeysProgressCallback() {
            @Override
            public void handleMobileKeysTransactionProgress(OrigoProgressEvent event) {

            }

            @Override
            public void handleMobileKeysTransactionCompleted() {
                android.util.Log.d(TAG, "From getEndpointUpdateCallback(), call startScanning()");

                OrigoReaderConnectionController controller = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
                // HCE is enabled whatever the process state; only scanning depends on the check
                // below.
                controller.enableHce();

                // only scan while the app is in the foreground or visible
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills in importance for this process. Any level other than
                    // foreground or visible, such as a background service, returns before
                    // startScanning.
                    ActivityManager.getMyMemoryState(myProcess);
                    boolean isInForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    boolean isInVisible = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

                    if (!isInForeground && !isInVisible)
                        return;
                }

                controller.startScanning();
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException ex) {
                android.util.Log.d(TAG, "handleMobileKeysTransactionFailed()");
            }
        };
    }

    /**
     * An opened connection gives a 300 ms vibration as feedback; closed and failed connections are
     * only logged.
     */
    private OrigoReaderConnectionListener getReaderConnectionListener() {
        return new OrigoReaderConnectionListener() {
            @Override
            public void onReaderConnectionOpened(OrigoReader reader, OrigoOpeningType openingType) {
                android.util.Log.d(TAG, "onReaderConnectionOpened");

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                int milliseconds = 300;

                v.vibrate(milliseconds);
            }

            @Override
            public void onReaderConnectionClosed(OrigoReader reader, OrigoOpeningResult openingResult) {
                android.util.Log.d(TAG, "onReaderConnectionClosed");
            }

            @Override
            public void onReaderConnectionFailed(OrigoReader reader, OrigoOpeningType openingType, OrigoOpeningStatus openingStatus) {
                android.util.Log.d(TAG, "onReaderConnectionFailed");
            }
        };
    }

    /**
     * HCE sessions get the same feedback: opening one vibrates for 300 ms, and info and close
     * events are only logged.
     */
    private OrigoHceConnectionListener getHceConnectionListener() {
        return new OrigoHceConnectionListener() {
            @Override
            public void onHceSessionOpened() {
                android.util.Log.d(TAG, "onHceSessionOpened");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                int milliseconds = 300;

                v.vibrate(milliseconds);
            }

            @Override
            public void onHceSessionInfo(OrigoReaderConnectionInfoType infoType) {
                android.util.Log.d(TAG, "onHceSessionInfo:" + infoType);
            }

            @Override
            public void onHceSessionClosed(int closeCode) {
                android.util.Log.d(TAG, "onHceSessionClosed");
            }
        };
    }
    @Override
    public OrigoReaderConnectionController getReaderConnectionController() {
        return mobileKeysFactory.getOrigiReaderConnectionController();
    }

    /**
     * Starts the endpoint update again from outside the chain, for example from attemptUnlock when
     * no keys are present. Success starts scanning as in getEndpointUpdateCallback.
     */
    public void updateEndpoint() {
        Log.i(TAG, "In updateEndpoint()" );
        getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
    }

    /**
     * With at least one key and Bluetooth on, it asks closestLockTrigger to open the nearest
     * reader. A device with no Bluetooth adapter counts as Bluetooth off. With no keys, it starts
     * an endpoint update and shows troubleshooting hints.
     */
    public void attemptUnlock() {
        OrigoMobileKeys mobileKeys = getMobileKeys();

        try {
            if (mobileKeys.listMobileKeys().size() > 0) {
                boolean bluetoothEnabled = false;
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    bluetoothEnabled = btAdapter.isEnabled();
                }

                boolean nfcEnabled = false;
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
                if (nfcAdapter != null) {
                    nfcEnabled = nfcAdapter.isEnabled();
                }

                if (bluetoothEnabled) {
                    closestLockTrigger.openClosestReader();
                } else {
                    Toast t = Toast.makeText(this.context, "It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                    t.show();
                }
            } else {
                updateEndpoint();

                Toast t = Toast.makeText(this.context, "1. Do you have an internet connection?\n2. Close and re-open the app.\n3. Be sure Bluetooth and location services are enabled.", Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
                t.show();
            }
        } catch (SecurityException se) {
            Toast t = Toast.makeText(this.context, "It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
            t.show();
        } catch (Exception ex) {
            Toast t = Toast.makeText(this.context, "Sorry, something went wrong. (" + ex.getMessage() + ")", Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
            t.show();
        }
    }

    @Override
    public void onLockInRange(boolean inRange) {
        if (!inRange) {
            Toast t = Toast.makeText(this.context, "Sorry, it doesn't seem like you are near a supported door.", Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
            t.show();
        }
    }
}
