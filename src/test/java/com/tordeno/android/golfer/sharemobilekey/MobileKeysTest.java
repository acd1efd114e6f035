/*
 * Tests of the HID Origo mobile-key flow started by the home screen. On start the app redeems the
 * member's invitation code and keeps it in secure preferences. It also sets up the endpoint and
 * turns on HCE and reader scanning, and a reader opening vibrates for 300 ms. The "Unlock Door"
 * menu entry is checked in each branch: Bluetooth off, no reader in range, readers in range, and
 * no keys at all. resetKeys() clears the SDK singletons and callback listeners, so each start
 * behaves like a fresh app.
 */
package com.tordeno.android.golfer.sharemobilekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hid.origo.api.OrigoMobileKeysApi;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;
import com.hid.origo.api.ble.OrigoReaderConnectionCallback;
import com.hid.origo.api.hce.OrigoHceConnectionCallback;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** HID mobile keys from the home screen: invitation and endpoint, unlocking the nearest door. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeysTest {
    private ClubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app is reset before the key singletons, and permissions are granted last.
        server = Robo.freshApp();
        resetKeys();
        Robo.grantAllPermissions();
    }

    /** The SDK and HIDMobileAccess keep their first start for the process: as a new start of the app. */
    private static void resetKeys() throws Exception {
        // Sets the static "instance" field of both classes to null by reflection, so the next
        // getInstance builds a new one.
        for (Class<?> c : new Class<?>[]{HIDMobileAccess.class, OrigoMobileKeysApi.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clears listeners left registered by earlier activities, so their callbacks no longer
        // fire.
        OrigoReaderConnectionCallback.getRegisteredListeners().clear();
        OrigoHceConnectionCallback.getRegisteredListeners().clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    /**
     * Each call signs in, starts another home screen and registers it for teardown; the 500 ms
     * settle lets key setup begin.
     */
    private GolferMainActivity home(String memberId) throws Exception {
        Robo.signIn(memberId);
        ActivityController<GolferMainActivity> c = Robolectric.buildActivity(GolferMainActivity.class).setup();
        controllers.add(c);
        Robo.settle(500);
        return c.get();
    }

    static SecurePreferences prefs() {
        // Opens the "secure-preferences" store with Common.SECURE_PREFERENCES_KEY; the tests use
        // it to read and clear the stored invitation code.
        return new SecurePreferences(Robo.app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true);
    }

    private static OrigoReaderConnectionController readers() {
        return OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
    }

    /**
     * Clicks the first entry with that title and stops. Unlike GroupsFromHomeTest.fromMenu, it
     * fails the test when no entry matches.
     */
    static void runMenuEntry(GolferMainActivity home, String title) {
        ViewGroup entries = home.findViewById(R.id.menu_entries);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) {
                entries.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    private long vibrated() {
        // Reads the duration recorded by the shadow vibrator, in milliseconds.
        return shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void invitation_isRedeemedOnceThenTheEndpointIsSetUpAndAReaderConnectionVibrates() throws Exception {
        home("1001");
        // Waits until the SDK is initialized and lists at least one key.
        Robo.idleUntil(() -> OrigoMobileKeysApi.getInstance().isInitialized()
                && !OrigoMobileKeysApi.getInstance().getMobileKeys().listMobileKeys().isEmpty(), 5000);
        assertEquals("HIDINV-1001-AARC", prefs().getString("hid_invitation_code"));
        assertTrue(OrigoMobileKeysApi.getInstance().getMobileKeys().isEndpointSetupComplete());
        assertTrue(readers().isHceEnabled());
        assertTrue(readers().isScanning());

        OrigoReader door = new OrigoReader("Locker room", -50);
        // The reader must be in range before it is opened.
        readers().addReaderInRange(door);
        readers().openReader(door, OrigoOpeningType.APPLICATION_SPECIFIC);
        Robo.settle(100);
        assertEquals(300, vibrated());

        home("1001");                                   // with a code kept, the endpoint is only updated
        // Across both home starts the invitation check is fetched only once, because the second
        // start finds the code already kept.
        assertEquals(1, server.count("GET golfers/1001/hid_check"));
    }

    @Test
    public void unlock_eachBranchFromTheMenu() throws Exception {
        GolferMainActivity home = home("1002");
        Robo.idleUntil(() -> !OrigoMobileKeysApi.getInstance().getMobileKeys().listMobileKeys().isEmpty(), 5000);
        // With Bluetooth off, unlocking stops at the Bluetooth toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        runMenuEntry(home, "Unlock Door");
        assertEquals("It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        runMenuEntry(home, "Unlock Door");
        // With Bluetooth on but no reader in range, the "not near a supported door" toast is
        // shown.
        assertEquals("Sorry, it doesn't seem like you are near a supported door.", ShadowToast.getTextOfLatestToast());

        readers().addReaderInRange(new OrigoReader("Far door", -90));
        // The second OrigoReader argument ranks nearness: the reader at -40 is chosen over the one
        // at -90.
        readers().addReaderInRange(new OrigoReader("Near door", -40));
        int toasts = ShadowToast.shownToastCount();
        runMenuEntry(home, "Unlock Door");
        Robo.settle(100);
        assertEquals(300, vibrated());                  // the nearest door opened
        // An unchanged toast count shows that the successful branch shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        resetKeys();                                    // another device, whose member has no invitation: no keys
        // Clearing the kept code makes the next start look up an invitation again, this time for
        // member 1003.
        prefs().put("hid_invitation_code", null);
        home = home("1003");
        runMenuEntry(home, "Unlock Door");
        // Member 1003 ends up with no keys, so unlocking shows the help text whose first point
        // asks about the internet connection.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1. Do you have an internet connection?"));
    }
}
