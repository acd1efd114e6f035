/*
 * Drives the app start, SignInActivity and GolferMainActivity in Robolectric against the
 * ClubServer that Robo.freshApp sets up, covering remote config, debug mode, sign-in, launch
 * services, home buttons, backgrounds, the sliding menu and the version check. Each test starts
 * from a fresh app with a receiver counting ReloadMenu broadcasts, and every home screen built by
 * home is recorded so tearDown can destroy it. Tests change the server's stored config with
 * remoteConfig and then call getRemoteConfig, so an open home screen redraws from the new values.
 * Views are found by walking activity_golfer_main_layout and menu_entries, and the private
 * SlidingMenu is read by reflection.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.round.RoundProfileActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.DebugModeGestureListener;
import com.tordeno.android.widget.GifImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's start, the sign-in stand-in and the home screen with its menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ClubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * ReloadMenu broadcasts counted since setUp; the receiver is registered again for each test.
     */
    private int reloads;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        // Registered before any screen starts, so the first reload is counted too.
        LocalBroadcastManager.getInstance(Robo.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads++;
            }
        }, new IntentFilter("ReloadMenu"));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    /**
     * Builds and sets up a home screen from the intent, records it for tearDown and settles before
     * returning it.
     */
    private GolferMainActivity home(Intent intent) throws Exception {
        ActivityController<GolferMainActivity> c = Robolectric.buildActivity(GolferMainActivity.class, intent).setup();
        controllers.add(c);
        Robo.settle(800);
        return c.get();
    }

    /**
     * Home as member 1001 with all permissions granted, the state most tests start from.
     */
    private GolferMainActivity signedInHome() throws Exception {
        Robo.signIn("1001");
        Robo.grantAllPermissions();
        return home(new Intent(Robo.app(), GolferMainActivity.class));
    }

    /** The club's remote config gets these changes (as a club editor would make them). */
    private void remoteConfig(String key, String json) {
        // Edits the "prod" object of the server's stored config; nothing changes in the app until
        // getRemoteConfig fetches it.
        server.data("foundation").getAsJsonObject("config").getAsJsonObject("prod").add(key, JsonParser.parseString(json));
    }

    /**
     * Only Button children count, so background, logo and video views are skipped; titles come in
     * layout order.
     */
    private static List<String> buttons(GolferMainActivity home) {
        List<String> titles = new ArrayList<>();
        ViewGroup layout = home.findViewById(R.id.activity_golfer_main_layout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof Button) titles.add(((Button) layout.getChildAt(i)).getText().toString());
        return titles;
    }

    private static Button button(GolferMainActivity home, String title) {
        ViewGroup layout = home.findViewById(R.id.activity_golfer_main_layout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof Button && ((Button) layout.getChildAt(i)).getText().toString().equals(title))
                return (Button) layout.getChildAt(i);
        // Throws rather than returning null, so a missing button fails with its title in the
        // message.
        throw new AssertionError("no button " + title);
    }

    private static SlidingMenu menu(GolferMainActivity home) throws Exception {
        // menu is a private field of GolferMainActivity, read by reflection; renaming it breaks
        // these tests.
        Field f = GolferMainActivity.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (SlidingMenu) f.get(home);
    }

    private static TextView menuEntry(GolferMainActivity home, String title) {
        ViewGroup entries = home.findViewById(R.id.menu_entries);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) return (TextView) entries.getChildAt(i);
        // Returns null rather than throwing, so tests can assert an entry is gone.
        return null;
    }

    @Test
    public void appStart_remoteConfigReplacesTheLocalOneAndReloadsTheMenu() throws Exception {
        ApplicationPS app = ApplicationPS.getInstance();
        assertTrue(app.config.has("PacesetterHomeDetails"));            // raw/config.json
        app.getRemoteConfig();
        // isRemoteConfig is null until the fetch is decided, hence the null check; the menu must
        // also have reloaded.
        Robo.idleUntil(() -> app.isRemoteConfig != null && app.isRemoteConfig && reloads > 0, 5000);
        assertEquals("Welcome", app.config.getJSONArray("PacesetterPrompts").getJSONObject(0).getString("title"));
        // The fetched config is cached in preferences under local_app_config.
        assertTrue(Robo.app().getSharedPreferences(ApplicationPS.PREFERENCES_NAME, 0).getString("local_app_config", "").contains("Welcome"));
    }

    @Test
    public void debugGesture_switchesToTheTestConfig() throws Exception {
        GolferMainActivity home = signedInHome();
        DebugModeGestureListener gesture = new DebugModeGestureListener(home);
        gesture.onLongPress(null);                                      // a long press alone does nothing
        assertFalse(ApplicationPS.getInstance().debugEnabled);
        // Five single taps followed by a long press turn debug mode on and store debug_mode_on.
        for (int i = 0; i < 5; i++) gesture.onSingleTapUp(null);
        gesture.onLongPress(null);
        assertTrue(Robo.app().getSharedPreferences(ApplicationPS.PREFERENCES_NAME, 0).getBoolean("debug_mode_on", false));
        // In debug mode test.json is fetched instead of prod.json, and its course name replaces
        // the one in config.
        Robo.idleUntil(() -> server.count("GET clients/42/config/test.json") == 1
                && "Tordeno Golf Club (test)".equals(ApplicationPS.getInstance().config.optString("PacesetterCourseName")), 5000);
    }

    @Test
    public void signIn_opensHomeWithLoginThenAsksPermissionsAndShowsTheLoginPrompt() throws Exception {
        ApplicationPS.getInstance().getRemoteConfig();                  // the club's prompts
        // Waits only for the fetch to be decided, whichever way it went.
        Robo.idleUntil(() -> ApplicationPS.getInstance().isRemoteConfig != null, 5000);
        ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup();
        controllers.add(c);
        ((EditText) c.get().findViewById(R.id.sign_in_member_number)).setText("1001");
        c.get().findViewById(R.id.sign_in_button).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(GolferMainActivity.class.getName(), next.getComponent().getClassName());
        // The intent marks this start as a login with the is_login extra.
        assertTrue(next.getBooleanExtra("is_login", false));
        // The entered member number is stored as the member id.
        assertEquals("1001", com.tordeno.android.util.Common.getMemberID(Robo.app()));

        GolferMainActivity home = home(next);
        assertNotNull(shadowOf(home).getLastRequestedPermission());    // the permission flow starts
        // Answering the permission request, here with empty arrays, leads on to the LOGIN prompt.
        home.onRequestPermissionsResult(100, new String[0], new int[0]);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to the Tordeno Golf Club app.", shadowOf(prompt).getMessage().toString());
        assertEquals(0, server.count("POST golfers/analytics/secure"));   // services wait for a plain launch

        ActivityController<SignInActivity> again = Robolectric.buildActivity(SignInActivity.class).setup();
        controllers.add(again);                                        // a member is kept: straight home
        assertEquals(GolferMainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainLaunch_withPermissionsStartsConfigAnalyticsAndMemberState() throws Exception {
        signedInHome();
        // At least one fetch of each, since the config and the groups may be requested more than
        // once.
        Robo.idleUntil(() -> server.count("GET clients/42/config/prod.json") >= 1 && server.count("GET golfers/1001/groups") >= 1, 5000);
        // A deep copy read through Robo.read, so later writes by the server do not change what the
        // test inspects.
        JsonArray events = Robo.read(() -> server.data("foundation").getAsJsonArray("analytics").deepCopy());
        // The first analytics event is the launch, tagged with the member's id.
        JsonObject launch = events.get(0).getAsJsonObject();
        assertEquals("launches", launch.get("event_name").getAsString());
        assertEquals("1001", launch.get("golfer_id").getAsString());
        assertEquals(1, server.count("GET golfers/1001/appstate"));
        // The server lists Board among member 1001's groups.
        assertTrue(ApplicationPS.getInstance().getCurrentGolferGroups().contains("Board"));
    }

    @Test
    public void homeButtons_chooserLaunchesTheChosenLinkAndStartRoundOpensTheRound() throws Exception {
        GolferMainActivity home = signedInHome();
        // The default config gives exactly these two buttons, in this order.
        assertEquals(List.of("Start Round", "Tee Times"), buttons(home));
        button(home, "Tee Times").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists the tee-time links; item 1 is the guest one and item 0 the member one.
        assertEquals("Guest Tee Time", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(0);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Item 0 opens course_tee_time_member_link with ACTION_VIEW.
        assertEquals(Robo.app().getString(R.string.course_tee_time_member_link), link.getDataString());
        // The choice is also logged as an analytics event.
        Robo.idleUntil(() -> server.data("foundation").getAsJsonArray("analytics").toString().contains("Member Tee Time Impressions"), 5000);

        button(home, "Start Round").performClick();
        assertEquals(RoundProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtons_followTheGroupsInactiveItemsAndRequirements() throws Exception {
        // Entries cover a plain Board group, a Staff group, an array parent "Soon" with three
        // children, and "Nearby" that needs location.
        remoteConfig("PacesetterHomeDetails", "{\"default\":[\"Board Room{group=Board}||profile\",\"Staff Room{group=Staff}||profile\","
                + "[\"Soon{bg=#000000}|\",\"Later{inactive}||profile\",\"Staff only{group=Staff}||profile\"],\"Nearby{req=location}||profile\"]}");
        GolferMainActivity home = signedInHome();
        Robo.idleUntil(() -> buttons(home).contains("Board Room"), 5000);
        // Staff Room is dropped because 1001 is not in Staff; the rest show in the order Nearby,
        // Soon, Board Room.
        assertEquals(List.of("Nearby", "Soon", "Board Room"), buttons(home));   // member 1001 is in Board, not Staff

        button(home, "Soon").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Of the three children only one is listed, since "Staff only" is filtered out by group.
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        // The listed child is the inactive one, so tapping it shows "Coming Soon" and starts
        // nothing.
        assertEquals("Coming Soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the req=location requirement is not met.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        button(home, "Nearby").performClick();                          // location is off
        assertNull(shadowOf(home).getNextStartedActivity());
        button(home, "Board Room").performClick();
        // Board Room passes its group check and launches the profile action.
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void background_eachModeOfTheConfig() throws Exception {
        GolferMainActivity home = signedInHome();
        ViewGroup layout = home.findViewById(R.id.activity_golfer_main_layout);
        assertNotNull(layout.getBackground());                          // "still"

        // gif mode with a logo string and a launch action for the logo.
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"gif\",\"should_load\":1,\"gif\":\"home_background.gif\","
                + "\"logo\":\"300|300|160|club-logo.png\",\"logolaunchaction\":\"Profile||profile\"}");
        ApplicationPS.getInstance().getRemoteConfig();
        // The GIF view is put in as the layout's first child.
        Robo.idleUntil(() -> layout.getChildAt(0) instanceof GifImageView, 5000);
        View logo = null;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getClass() == ImageView.class) logo = layout.getChildAt(i);
        logo.performClick();                                            // the logo's launch action
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // panoramic mode shows a plain AppCompatImageView, not a GifImageView, and hides mWebView.
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"panoramic\",\"should_load\":1,\"panoramic\":\"home_background.png\","
                + "\"logo\":\"300|300|160|club_logo.png\"}");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> layout.getChildAt(0) instanceof androidx.appcompat.widget.AppCompatImageView
                && !(layout.getChildAt(0) instanceof GifImageView), 5000);
        assertEquals(View.GONE, home.findViewById(R.id.mWebView).getVisibility());

        // video mode shows mWebView; video2 then shows mVideoView instead.
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"video\",\"should_load\":1}");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> home.findViewById(R.id.mWebView).getVisibility() == View.VISIBLE, 5000);
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"video2\",\"should_load\":1,\"video2\":\"intro\",\"video2bg\":\"home_background\",\"repeat\":true}");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> home.findViewById(R.id.mVideoView).getVisibility() == View.VISIBLE, 5000);
        menu(home).showMenu(true);                                      // the poster shows behind the sliding menu
        // The video2bg image is set as the video view's background while the menu is open.
        assertNotNull(home.findViewById(R.id.mVideoView).getBackground());
    }

    @Test
    public void background_withoutLogoOrStillStillShowsAndOpensTheMenu() throws Exception {
        // panoramics mode with no logo entry at all.
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"panoramics\",\"should_load\":1,\"panoramics\":\"home_background.png\"}");
        ApplicationPS.getInstance().getRemoteConfig();
        // Waits until the new config is in place before the home screen is built.
        Robo.idleUntil(() -> !ApplicationPS.getInstance().getDictionary("PacesetterBackgroundConfig").has("logo"), 5000);
        GolferMainActivity home = signedInHome();                       // no "logo" entry
        controllers.get(0).pause().resume();                            // picks a panorama again
        ViewGroup layout = home.findViewById(R.id.activity_golfer_main_layout);
        assertTrue(layout.getChildAt(0) instanceof androidx.appcompat.widget.AppCompatImageView);

        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"gif\",\"should_load\":1,\"gif\":\"home_background.gif\"}");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> layout.getChildAt(0) instanceof GifImageView, 5000);
        // video2 without video2bg, so there is no still for behind the menu.
        remoteConfig("PacesetterBackgroundConfig", "{\"use\":\"video2\",\"should_load\":1,\"video2\":\"intro\",\"repeat\":true}");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> home.findViewById(R.id.mVideoView).getVisibility() == View.VISIBLE, 5000);
        home.findViewById(R.id.golfer_main_show_menu).performClick();  // no still behind the menu
        // The menu still opens with no still to show behind it.
        assertTrue(menu(home).isMenuShowing());
    }

    @Test
    public void noBackgroundConfig_tapAndBackLeaveTheHomeScreen() throws Exception {
        // A JSON null removes the background config, so getDictionary returns null.
        remoteConfig("PacesetterBackgroundConfig", "null");
        ApplicationPS.getInstance().getRemoteConfig();
        Robo.idleUntil(() -> ApplicationPS.getInstance().getDictionary("PacesetterBackgroundConfig") == null, 5000);
        GolferMainActivity home = signedInHome();
        // Taps on the layout and the show-menu button must not fail with no background config.
        home.findViewById(R.id.activity_golfer_main_layout).performClick();
        home.findViewById(R.id.golfer_main_show_menu).performClick();
        home.onBackPressed();
        // Here back finishes the activity even after the show-menu tap.
        assertTrue(home.isFinishing());
    }

    @Test
    public void slidingMenu_opensLaunchesClosesOnBackAndOnHideMenu() throws Exception {
        GolferMainActivity home = signedInHome();
        SlidingMenu menu = menu(home);
        home.findViewById(R.id.golfer_main_show_menu).performClick();
        assertTrue(menu.isMenuShowing());
        menuEntry(home, "Profile").performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onBackPressed();                                           // back closes the menu first
        assertFalse(menu.isMenuShowing());
        assertFalse(home.isFinishing());
        menu.showMenu(true);
        // A HideMenu local broadcast closes an open menu.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("HideMenu"));
        Robo.settle(100);
        assertFalse(menu.isMenuShowing());

        // The new main menu has a Board-only "Club" parent and a Notifications entry.
        remoteConfig("PacesetterMainMenuDetails", "{\"default\":[\"Club{group=Board}|\",\"Notifications||notifications\"]}");
        ApplicationPS.getInstance().getRemoteConfig();                  // ReloadMenu rebuilds it
        Robo.idleUntil(() -> menuEntry(home, "Club") != null, 5000);
        // Entries of the old menu are gone once ReloadMenu has rebuilt it.
        assertNull(menuEntry(home, "Profile"));
        // With the menu closed, back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionCheck_offersANewerVersionOnly() throws Exception {
        GolferMainActivity current = signedInHome();
        // With the version the server stores at first, no update dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the stored version makes the next home start offer the update.
        server.data("foundation").getAsJsonObject("appVersions").getAsJsonObject("android").addProperty("version", "1.0.1");
        GolferMainActivity home = home(new Intent(Robo.app(), GolferMainActivity.class));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();      // Not Now
        Robo.settle(100);
        assertFalse(update.isShowing());
        // Not Now starts nothing, and the next home start offers the update again.
        assertNull(shadowOf(home).getNextStartedActivity());
        GolferMainActivity third = home(new Intent(Robo.app(), GolferMainActivity.class));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();       // Update
        Robo.settle(100);
        Intent store = shadowOf(third).getNextStartedActivity();
        // Update opens the app's store link held by the server.
        assertEquals("http://127.0.0.1:8765/app/android", store.getDataString());
    }
}
