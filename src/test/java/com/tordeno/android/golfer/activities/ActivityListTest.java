/*
 * Robolectric tests for the activity session list and its booking screens, run against the
 * "activities" data of a fresh stub ClubServer with member 1001 signed in. list() opens the list
 * the way the home screen's launcher does and waits for rows. tap() clicks a row and opens the
 * screen that the row started for result, after checking its class and request code. back() hands
 * a finished screen's result code and data to the screen that started it. stored() reads the
 * server's signup and waitlist lists to check what was saved. addEntry() adds other members'
 * bookings after a screen has opened, to force refusals. Every opened controller is recorded so
 * that tearDown can destroy it.
 */
package com.tordeno.android.golfer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Browse sessions by day, book (with party size, registration form or spot), join a waitlist, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    private ClubServer server;
    /**
     * Holds every controller opened by open() so that tearDown can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before anything else so that the server data and the statics kept by earlier
        // tests are reset.
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the screens, then settles so that their pending server calls finish before the
        // next test resets the server.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup() runs create, start and resume; the 300 ms settle lets the first server calls
        // answer before the test reads the views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        Robo.settle(300);
        return c.get();
    }

    /** The list as the home screen's "activities" button opens it (args: tags, instructor, hide full, weeks). */
    private ActivityListActivity list(String... args) throws Exception {
        // A bare Activity serves as the launching screen, so its next started intent is the list's
        // intent.
        Activity home = open(Activity.class, new Intent());
        // Builds the "activities" launcher with the given args and runs it, which starts the list
        // from home.
        LauncherFactory.CreateLauncher(home, null, false, "Activities", "", "activities", args).run();
        ActivityListActivity a = open(ActivityListActivity.class, shadowOf(home).getNextStartedActivity());
        // Rows arrive from the server asynchronously; waits until at least one has been bound.
        Robo.idleUntil(() -> rows(a).getAdapter().getItemCount() > 0, 5000);
        return a;
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.activity_list_recyclerview);
    }

    private static View row(Activity a, int i) throws Exception {
        // Settles first because findViewHolderForAdapterPosition returns null for a position that
        // has not been laid out yet.
        Robo.settle(50);
        return rows(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Days from the range start (today) on the horizontal calendar. */
    private static View day(Activity a, int position) throws Exception {
        Robo.settle(50);
        // Settles first for the same reason as row(): a day cell must be laid out before its view
        // holder exists.
        return ((RecyclerView) a.findViewById(R.id.cvActivityDayPicker)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row i and opens the screen it starts for result. */
    private <T extends Activity> T tap(Activity a, int i, Class<T> cls, int requestCode) throws Exception {
        row(a, i).performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // The request codes used below are 1 for booking or spot picking and 3 for a row that
        // offers its waitlist.
        assertEquals(requestCode, started.requestCode);
        return open(cls, started.intent);
    }

    private static void back(Activity list, Activity dialog) {
        // Replays the result using the finished screen's own starting intent, so the receiver
        // matches it to its pending request.
        shadowOf(list).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private JsonObject stored(String list, String member, int sessionId) {
        // Copies the array inside Robo.read so that the loop does not iterate data the server
        // thread may change.
        for (com.google.gson.JsonElement e : Robo.read(() -> server.data("activities").getAsJsonArray(list).deepCopy())) {
            JsonObject o = e.getAsJsonObject();
            // Returns the first entry matching both member and session, or null when there is
            // none.
            if (o.get("member_id").getAsString().equals(member) && o.get("activity_session_id").getAsInt() == sessionId) return o;
        }
        return null;
    }

    /**
     * Appends an entry as another member's booking; the tests call it after the screen has opened,
     * so the app sees the change only when it sends.
     */
    private static void addEntry(ClubServer server, String list, String member, int sessionId, int party) {
        JsonObject o = new JsonObject();
        o.addProperty("member_id", member);
        o.addProperty("activity_session_id", sessionId);
        o.addProperty("party_size", party);
        server.data("activities").getAsJsonArray(list).add(o);
    }

    @Test
    public void browseByDay() throws Exception {
        // Args: no tags, no instructor, full sessions not hidden, and a range of 2 weeks.
        ActivityListActivity a = list("", "", "", "2");
        // first session's day (tomorrow) chosen; today has none
        assertFalse(day(a, 0).isEnabled());
        // Tomorrow, the first day with sessions, is preselected and shows three sessions.
        assertEquals(3, rows(a).getAdapter().getItemCount());
        View yoga = row(a, 0), tennis = row(a, 1), swim = row(a, 2);
        assertEquals("Yoga Flow", text(yoga, R.id.activity_list_item_name));
        assertEquals("Available: 8", text(yoga, R.id.activity_list_item_availability));
        assertFalse(shown(yoga, R.id.activity_list_item_status_container));
        assertEquals("Waitlist", text(tennis, R.id.activity_list_item_status_textview));
        assertTrue(shown(swim, R.id.activity_list_item_status_container));   // booked
        // A booked row shows the status container but not the "Waitlist" or "Full" label.
        assertFalse(shown(swim, R.id.activity_list_item_status_textview));

        // Position 2 is two days after today.
        day(a, 2).performClick();
        assertEquals(2, rows(a).getAdapter().getItemCount());
        assertEquals("Golf Lesson", text(row(a, 0), R.id.activity_list_item_name));
        assertEquals("Full", text(row(a, 0), R.id.activity_list_item_status_textview));
    }

    @Test
    public void aRowReboundToASessionWithoutANameShowsNoOldName() throws Exception {
        server.data("activities").getAsJsonArray("sessions").get(2).getAsJsonObject().addProperty("activity_name", "");   // Golf Lesson
        ActivityListActivity a = list();
        assertEquals("Yoga Flow", text(row(a, 0), R.id.activity_list_item_name));
        day(a, 2).performClick();
        // The recycled row once showed "Yoga Flow", so an empty name must clear the text rather
        // than leave the old value.
        assertEquals("", text(row(a, 0), R.id.activity_list_item_name));
    }

    @Test
    public void tagsFilterSessionsAndDays() throws Exception {
        ActivityListActivity a = list("golf", "", "", "");
        assertFalse(day(a, 0).isEnabled());     // range from the day before the first golf session
        assertTrue(day(a, 1).isEnabled());
        // With the "golf" tag, only golf sessions are listed: two on the preselected day.
        assertEquals(2, rows(a).getAdapter().getItemCount());
        assertEquals("Driving Range Bay", text(row(a, 1), R.id.activity_list_item_name));
    }

    @Test
    public void bookWithPartySize() throws Exception {
        ActivityListActivity a = list();
        // Row 0 is Yoga Flow, session 101.
        ActivitySessionSignupActivity d = tap(a, 0, ActivitySessionSignupActivity.class, 1);
        d.findViewById(R.id.assu_confirm_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // "2 Attendees"
        // The signup sets RESULT_OK once the server has accepted the booking.
        Robo.idleUntil(() -> shadowOf(d).getResultCode() == Activity.RESULT_OK, 5000);
        assertEquals("You are attending", text(d.getWindow().getDecorView(), R.id.assu_status_textview));
        assertEquals("Done", text(d.getWindow().getDecorView(), R.id.assu_cancel_button));
        // The party size picked in the dialog is stored with the server's signup.
        assertEquals(2, stored("signups", "1001", 101).get("party_size").getAsInt());

        back(a, d);
        View yoga = row(a, 0);
        assertTrue(shown(yoga, R.id.activity_list_item_status_container));
        assertEquals("Available: 6", text(yoga, R.id.activity_list_item_availability));   // 10 - 2 - 2
        // After a booking comes back, the list starts a calendar insert for the session.
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Yoga Flow", calendar.getStringExtra("title"));
    }

    @Test
    public void bookWithRegistrationForm() throws Exception {
        ActivityListActivity a = list();
        day(a, 3).performClick();
        // Row 1 on day 3 is session 105, whose booking goes through the "league_signup"
        // registration form.
        ActivitySessionSignupActivity d = tap(a, 1, ActivitySessionSignupActivity.class, 1);
        d.findViewById(R.id.assu_confirm_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult form = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(ClientFormActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form is started with request code 101, and the chosen party of one is passed on to
        // it.
        assertEquals(101, form.requestCode);
        assertEquals("league_signup", form.intent.getStringExtra("form_code"));
        assertEquals(1, form.intent.getIntExtra("preselected_party_size", 0));
        // the form sent: its answer comes back with the response id
        shadowOf(d).receiveResult(form.intent, 101, new Intent().putExtra("form_response_id", 77).putExtra("preselected_party_size", 1));
        Robo.idleUntil(() -> shadowOf(d).getResultCode() == Activity.RESULT_OK, 5000);
        assertEquals(77, stored("signups", "1001", 105).get("form_response_id").getAsInt());
    }

    @Test
    public void refusals() throws Exception {
        ActivityListActivity a = list();
        day(a, 2).performClick();
        ActivitySessionSignupActivity full = tap(a, 0, ActivitySessionSignupActivity.class, 1);   // full, waitlist full
        assertEquals("This session is full.", text(full.getWindow().getDecorView(), R.id.assu_status_textview));
        // With both the session and its waitlist full, the confirm button is hidden.
        assertFalse(shown(full.getWindow().getDecorView(), R.id.assu_confirm_button));

        day(a, 5).performClick();
        ActivitySessionSignupActivity early = tap(a, 0, ActivitySessionSignupActivity.class, 1);
        assertEquals("Signup opens 48 hours before the session starts.", text(early.getWindow().getDecorView(), R.id.assu_status_textview));
        // A session whose signup window has not yet opened also hides the confirm button.
        assertFalse(shown(early.getWindow().getDecorView(), R.id.assu_confirm_button));

        day(a, 1).performClick();
        ActivitySessionSignupActivity yoga = tap(a, 0, ActivitySessionSignupActivity.class, 1);
        addEntry(server, "signups", "1004", 101, 8);   // booked up meanwhile
        // The screen opened while there was room, so the refusal comes from the send and is shown
        // as a toast when the screen finishes.
        yoga.findViewById(R.id.assu_confirm_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Robo.idleUntil(yoga::isFinishing, 5000);
        assertEquals("Maximum reservations reached. Contact the club for support.", ShadowToast.getTextOfLatestToast());
        // The refused booking leaves no signup for member 1001.
        assertEquals(null, stored("signups", "1001", 101));
    }

    @Test
    public void aBookedMemberTappingHisFullSessionIsAttendingNotOfferedItsWaitlist() throws Exception {
        ActivityListActivity a = list();
        day(a, 3).performClick();
        ActivitySessionSignupActivity aquaFit = tap(a, 0, ActivitySessionSignupActivity.class, 1);   // full, waitlist has room
        // An existing booking takes precedence over the waitlist offer on a full session.
        assertEquals("You are attending.", text(aquaFit.getWindow().getDecorView(), R.id.assu_status_textview));
    }

    @Test
    public void bookWithSpot() throws Exception {
        ActivityListActivity a = list();
        day(a, 2).performClick();
        SpotPickerActivity picker = tap(a, 1, SpotPickerActivity.class, 1);
        ListView spots = picker.findViewById(R.id.spot_picker_list);
        assertEquals(2, spots.getAdapter().getCount());   // Bay 2 is taken
        // Position 1 in the picker's list is "Bay 3".
        spots.performItemClick(null, 1, 1);
        IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The picker starts the signup for result with the chosen spot.
        ActivitySessionSignupActivity d = open(ActivitySessionSignupActivity.class, started.intent);
        assertEquals("Bay 3", text(d.getWindow().getDecorView(), R.id.assu_spot_textview));
        d.findViewById(R.id.assu_confirm_button).performClick();   // party of one: no size asked
        Robo.idleUntil(() -> shadowOf(d).getResultCode() == Activity.RESULT_OK, 5000);
        // The chosen spot is stored with the signup as "cell_identifier".
        assertEquals("Bay 3", stored("signups", "1001", 104).get("cell_identifier").getAsString());

        // Results go back along the chain: signup to picker, which then finishes, then picker to
        // list.
        back(picker, d);
        assertTrue(picker.isFinishing());
        back(a, picker);
        assertTrue(shown(row(a, 1), R.id.activity_list_item_status_container));
        // The calendar entry started after booking puts the spot at the start of its description.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("description").startsWith("Bay 3"));
    }

    @Test
    public void joinWaitlist() throws Exception {
        ActivityListActivity a = list();
        // Row 1 is session 102, which offers only its waitlist, so it starts with request code 3.
        ActivitySessionSignupActivity d = tap(a, 1, ActivitySessionSignupActivity.class, 3);
        d.findViewById(R.id.assu_confirm_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Robo.idleUntil(() -> shadowOf(d).getResultCode() == Activity.RESULT_OK, 5000);
        assertTrue(text(d.getWindow().getDecorView(), R.id.assu_status_textview).startsWith("You are on the waitlist."));
        // Joining the waitlist stores a party of 1 for member 1001 on session 102.
        assertEquals(1, stored("waitlist", "1001", 102).get("party_size").getAsInt());
        back(a, d);
        assertTrue(shown(row(a, 1), R.id.activity_list_item_status_container));
        assertFalse(shown(row(a, 1), R.id.activity_list_item_status_textview));   // waitlisted, no "Waitlist" offer
    }

    @Test
    public void fullWaitlistRefused() throws Exception {
        ActivityListActivity a = list();
        ActivitySessionSignupActivity d = tap(a, 1, ActivitySessionSignupActivity.class, 3);
        // These two entries fill the waitlist after the screen has opened, so the join is refused
        // when it is sent.
        addEntry(server, "waitlist", "1002", 102, 1);
        addEntry(server, "waitlist", "1003", 102, 1);
        d.findViewById(R.id.assu_confirm_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The refusal finishes the signup screen with a toast, and nothing is stored for 1001.
        Robo.idleUntil(d::isFinishing, 5000);
        assertEquals("Sorry, the waitlist is full. Contact the club for support.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, stored("waitlist", "1001", 102));
    }

    @Test
    public void viewAttendees() throws Exception {
        ActivityListActivity a = list();
        ActivitySessionSignupActivity d = tap(a, 0, ActivitySessionSignupActivity.class, 1);
        d.findViewById(R.id.assu_view_attendees_button).performClick();
        RecyclerView roster = d.findViewById(R.id.assu_view_attendees_recycler_view);
        // The roster loads from the server when the button is tapped, so the test waits until it
        // becomes visible.
        Robo.idleUntil(() -> roster.getVisibility() == View.VISIBLE, 5000);
        Robo.settle(50);
        assertEquals("Bob Baker +1", text(roster.getChildAt(0), R.id.newsfeed_roster_item_name));

        ActivitySessionSignupActivity swim = tap(a, 2, ActivitySessionSignupActivity.class, 1);   // attendees not public
        // Sessions with a private attendee list hide the button entirely.
        assertFalse(shown(swim.getWindow().getDecorView(), R.id.assu_view_attendees_button));
    }
}
