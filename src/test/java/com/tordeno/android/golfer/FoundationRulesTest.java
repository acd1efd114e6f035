/*
 * Checks the rules the app start and the home screen depend on, each test against a fresh app from
 * Robo.freshApp and a plain Activity built in setUp and destroyed in tearDown. The tests cover
 * ApplicationPS config lookups and their fallbacks, ExecutableAction and MenuItem parsing of
 * pipe-separated entries with brace attributes, MemberState refresh with its ReloadMenu broadcast,
 * PromptManager and AnnoyatronManager dialogs, AppInfo reports, WebRequest and SecurePreferences.
 * Asynchronous results are awaited with Robo.idleUntil, and the ClubServer returned by freshApp is
 * asked for request counts and stored data.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.prompts.AnnoyatronManager;
import com.tordeno.android.golfer.resource.models.AppInfo;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.MenuItem;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the start and the home screen rest on: config lookups, menu entries, member state, prompts, requests. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {
    /**
     * The ClubServer from freshApp; tests read its request counts and the data it stores.
     */
    private ClubServer server;
    private ActivityController<Activity> controller;
    /**
     * The ApplicationPS singleton, whose config, experienceConfig and organization fields the
     * tests overwrite directly.
     */
    private ApplicationPS app;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        app = ApplicationPS.getInstance();
        // A plain Activity that prompts and the Annoyatron show their dialogs on.
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        Robo.settle(50);
    }

    @Test
    public void configLookups_experienceThenOrganizationThenTopLevel() throws Exception {
        // Top-level values plus a "north" sub-object keyed by organization code, so switching
        // currentOrganizationCode changes which value a lookup finds.
        app.config = new JSONObject("{\"PacesetterEnableOrganizations\":true,\"Flag\":false,\"Name\":\"top\",\"List\":[\"a\",\"b\"],"
                + "\"Nested\":{\"rows\":[[\"x\"],[\"y\",\"z\"]]},\"Dict\":{\"k\":1},"
                + "\"north\":{\"Flag\":true,\"Name\":\"north\",\"List\":[\"n\"]}}");
        app.currentOrganizationCode = "south";                          // no sub-object: top level
        assertFalse(app.getBool("Flag"));
        assertEquals("top", app.getStringJ("Name", R.string.app_name));
        // With "north" as the organization, a key it holds overrides the top level: Flag goes from
        // false to true and Name from "top" to "north".
        app.currentOrganizationCode = "north";
        assertTrue(app.getBool("Flag"));
        assertEquals("north", app.getStringJ("Name", R.string.app_name));
        assertArrayEquals(new String[]{"n"}, app.getStringArray("List", 0));
        // A pipe-separated path walks nested objects and arrays: Nested, then rows, then index 1
        // gives ["y","z"].
        assertArrayEquals(new String[]{"y", "z"}, app.getStringArray("Nested|rows|1", 0));
        assertEquals(1, app.getDictionary("Dict").getInt("k"));
        assertTrue(app.configHas("Dict"));
        assertFalse(app.configHas("Missing"));
        assertNull(app.getDictionary("Missing"));
        // A missing key falls back to the resource id given: the app_name string, the courses
        // array, and false for getBool.
        assertEquals(Robo.app().getString(R.string.app_name), app.getStringJ("Missing", R.string.app_name));
        assertArrayEquals(new String[]{"Main|42|1|green"}, app.getStringArray("Missing", R.array.courses));
        assertFalse(app.getBool("Missing"));

        // experienceConfig wins over the organization: Flag reads false here even though "north"
        // still holds true.
        app.experienceConfig = new JSONObject("{\"Flag\":false,\"Name\":\"experience\",\"List\":[\"e\"]}");
        assertFalse(app.getBool("Flag"));
        assertEquals("experience", app.getStringJ("Name", R.string.app_name));
        assertArrayEquals(new String[]{"e"}, app.getStringArray("List", 0));
    }

    @Test
    public void executableActions_stringsArraysAndAttributes() throws Exception {
        // Fields are title, subtitle, action and arguments separated by "|", with attributes in
        // braces after the title: bg, fg and req.
        ExecutableAction call = new ExecutableAction("Pro Shop{bg=#112233;fg=#FFFFFF;req=login}|Call us|call|5551234");
        assertEquals("Pro Shop", MenuItem.stripAttributes(call.getTitle()));
        assertEquals("Call us", call.getSubtitle());
        assertEquals("call", call.getAction());
        assertEquals("5551234", call.getArgs().get(0));
        assertEquals(Color.parseColor("#112233"), call.getButtonBackgroundColor());
        // fg=#FFFFFF gives Color.WHITE; the plain entry below, with no fg, gets Color.BLACK.
        assertEquals(Color.WHITE, call.getButtonTitleColor());
        assertEquals("login", MenuItem.CreateFromExecutableAction(call).getLaunchRequirements().getString(0));

        ExecutableAction plain = new ExecutableAction("Profile||profile");
        // With no fourth field getArgs is null, not an empty list, and no req leaves the launch
        // requirements empty.
        assertNull(plain.getArgs());
        assertEquals(Color.BLACK, plain.getButtonTitleColor());
        assertEquals(0, MenuItem.CreateFromExecutableAction(plain).getLaunchRequirements().length());

        // Array form: the first element is the parent, whose empty action marks it as a container,
        // and the rest become its sub-details.
        ExecutableAction parent = ExecutableAction.createFromArray(new JSONArray("[\"Dine|\",\"Book||book\",\"Staff{group=Staff}||staff\"]"));
        assertEquals("", parent.getAction());
        Robo.signIn("1001");
        // keepGroups puts member 1001 in Board only, so the Staff-tagged sub-detail is filtered
        // out and one of the two is left.
        MemberState.keepGroups(Robo.app(), new java.util.HashMap<>(java.util.Map.of("7", "Board")));
        assertEquals(1, parent.getPermissionedSubDetailsWithContext(Robo.app()).size());
        assertTrue(Common.hasViewPermission(Robo.app(), "Board{group=Board}"));
        // The inactive attribute marks an item inactive whatever its other fields.
        assertFalse(Common.isMenuItemActive("Later{inactive}"));
        try {
            // A missing closing brace makes MenuItem creation throw JSONException; fail catches
            // the case where it does not.
            MenuItem.CreateFromExecutableAction(new ExecutableAction("Broken{bg=#000000|x|y"));
            fail("unclosed attributes");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void memberState_refreshesWhenStaleAndRebuildsTheMenuOnAGroupChange() throws Exception {
        // A one-element array, so the anonymous receiver can increment it.
        int[] reloads = {0};
        LocalBroadcastManager.getInstance(Robo.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter("ReloadMenu"));
        assertFalse(MemberState.refreshConditionally(Robo.app()));      // nobody signed in
        Robo.signIn("1002");
        // true means a refresh was started for the signed-in member.
        assertTrue(MemberState.refreshConditionally(Robo.app()));
        // The member and the groups arrive asynchronously, so the test waits for both before
        // reading them.
        Robo.idleUntil(() -> MemberState.getCurrent() != null && app.getCurrentGolferGroups() != null, 5000);
        assertEquals("Bob", MemberState.getCurrent().firstName);
        assertTrue(app.getCurrentGolferGroups().contains("Staff"));
        // The group list is also kept in secure-preferences under group_list, readable with the
        // common key.
        assertEquals(app.getCurrentGolferGroups(), new SecurePreferences(Robo.app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).getString("group_list"));
        // The first load counts as a change, so exactly one ReloadMenu has been sent.
        assertEquals(1, reloads[0]);
        assertFalse(MemberState.refreshConditionally(Robo.app()));      // still fresh

        MemberState.refreshGroups(Robo.app(), null);                    // the same groups: no reload
        Robo.settle(500);
        assertEquals(1, reloads[0]);
        // Giving 1002 different groups on the server makes the next refresh see a change, so a
        // second ReloadMenu follows.
        server.data("foundation").getAsJsonObject("memberGroups").add("1002", com.google.gson.JsonParser.parseString("{\"9\":\"Golf\"}"));
        MemberState.refreshGroups(Robo.app(), null);
        Robo.idleUntil(() -> reloads[0] == 2, 5000);
    }

    @Test
    public void prompts_eachShownOnceOnItsOwnEvent() throws Exception {
        // Prompts a and b fire on LAUNCH, c on LOGIN.
        PromptManager.shared.registerPrompts(new JSONArray("[{\"id\":\"a\",\"event\":\"LAUNCH\",\"title\":\"One\",\"message\":\"first\"},"
                + "{\"id\":\"b\",\"event\":\"LAUNCH\",\"title\":\"Two\",\"message\":\"second\"},{\"id\":\"c\",\"event\":\"LOGIN\",\"title\":\"Hi\"}]"));
        Activity activity = controller.get();
        // READY_FOR_NEXT_PROMPT with nothing pending for it shows no dialog.
        PromptManager.shared.eventOccurred(PromptManager.Event.READY_FOR_NEXT_PROMPT, activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Each LAUNCH shows the next unshown LAUNCH prompt in order, "One" and then "Two".
        PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, activity);
        assertEquals("One", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, activity);
        assertEquals("Two", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // reset clears the latest dialog, so null afterwards means no new dialog: a and b are used
        // up and c waits for LOGIN.
        ShadowAlertDialog.reset();
        PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void annoyatron_remindsEverySoManyReturns() throws Exception {
        Activity activity = controller.get();
        // With launches set to 2, over three returns the dialog appears on the second one only.
        app.config.put("PacesetterAnnoyatron", new JSONObject("{\"launches\":2,\"title\":\"Rate us\",\"message\":\"Enjoying the app?\"}"));
        // Each pass stands for one return to the app: configure, count the launch, then annoy.
        for (int i = 1; i <= 3; i++) {
            AnnoyatronManager.configure(activity);
            AnnoyatronManager.appLaunch(activity);
            AnnoyatronManager.annoy(activity);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The message carries the return number; a dialog is expected exactly when i is 2.
            assertEquals("return " + i, i == 2, shown != null);
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void appInfo_reportedOncePerVersion() throws Exception {
        AppInfo.sendReportConditionally(Robo.app());                    // nobody signed in: nothing
        Robo.signIn("1001");
        // Two calls, but the wait below expects a single POST: one report per version.
        AppInfo.sendReportConditionally(Robo.app());
        AppInfo.sendReportConditionally(Robo.app());
        Robo.idleUntil(() -> server.count("POST golfers/1001/appinfo") == 1, 5000);
        // The server stores the report with "version_change" as its reason.
        assertEquals("version_change", Robo.read(() -> server.data("foundation").getAsJsonArray("appReports").get(0).getAsJsonObject().get("reason").getAsString()));
    }

    @Test
    public void webRequest_sendsTheMethodInAnyCaseAndReportsErrors() throws Exception {
        String[] result = {null};
        // The subclass captures the result of onPostExecute, since execute runs in the background.
        WebRequest post = new WebRequest(Robo.app(), Robo.app().getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String s) {
                result[0] = s;
            }
        };
        // The method is given in lower case, "post", and the server still counts a POST.
        post.execute("golfers/analytics/secure", "true", "post", "{\"event_name\":\"x\"}");
        Robo.idleUntil(() -> result[0] != null, 5000);
        assertTrue(result[0].contains("true"));
        assertEquals(1, server.count("POST golfers/analytics/secure"));

        boolean[] failed = {false};
        new WebRequest(Robo.app(), Robo.app().getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String s) {
                // For a path the server does not serve, didError is set and the result is an empty
                // string.
                failed[0] = didError && s.isEmpty();
            }
        }.execute("golfers/1001/nothing", "true", "put", "{}");
        Robo.idleUntil(() -> failed[0], 5000);
    }

    @Test
    public void securePreferences_readOnlyWithTheSameSecret() {
        // Written with the common key, then read back by a second instance with the same key.
        new SecurePreferences(Robo.app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).put("hid_invitation_code", "INV-1");
        assertEquals("INV-1", new SecurePreferences(Robo.app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).getString("hid_invitation_code"));
        // A different secret gives null rather than a garbled value.
        assertNull(new SecurePreferences(Robo.app(), "secure-preferences", "another secret", true).getString("hid_invitation_code"));
        // The raw shared-preferences file never holds the plain value.
        assertFalse(Robo.app().getSharedPreferences("secure-preferences", 0).getAll().toString().contains("INV-1"));
    }
}
