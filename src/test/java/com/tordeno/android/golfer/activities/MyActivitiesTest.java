/*
 * Drives the My sessions screens under Robolectric against the ClubServer from Robo.freshApp(),
 * with member 1001 signed in for every test. Each test reaches MyActivitiesListActivity in one of
 * three ways: through LauncherFactory, through the home menu, or through a notification's content
 * intent. It then clicks rows and dialog buttons and checks both the list and the server's stored
 * "activities" data. Every activity opened through open() keeps its controller, so tearDown can
 * wind them all down after the test.
 */
package com.tordeno.android.golfer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.NotificationReceiver;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.newsfeed.NewsfeedDetailActivity;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My sessions: list, cancel, detail with attendees, newsfeed detail, waitlist claimed notice. */
@RunWith(RobolectricTestRunner.class)
public class MyActivitiesTest {
    private ClubServer server;
    /**
     * Controllers of the activities opened by open(), in opening order; tearDown walks this list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void tearDown() throws Exception {
        // Each controller goes through pause, stop and destroy, the lifecycle order Android uses,
        // before the short settle that ends the test.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is recorded
     * before the settle, so the activity is destroyed in tearDown even if a later assertion fails.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        Robo.settle(300);
        return c.get();
    }

    /** My sessions as the home screen's "myactivities" button opens it (args: newsfeed, all events, tags). */
    private MyActivitiesListActivity mine(String newsfeed) throws Exception {
        // A bare Activity hosts the launcher. The intent the launcher starts from it is read back
        // with getNextStartedActivity and used to open the real list, because Robolectric records
        // started intents rather than launching them.
        Activity home = open(Activity.class, new Intent());
        LauncherFactory.CreateLauncher(home, null, false, "My Sessions", "", "myactivities", new String[]{newsfeed, "false", ""}).run();
        return open(MyActivitiesListActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static View row(Activity a, int i) throws Exception {
        Robo.settle(50);
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so a
        // row that has not been laid out makes this line throw a NullPointerException.
        return ((RecyclerView) a.findViewById(R.id.rvMyActivities)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(Activity a) {
        // Counts adapter items rather than laid-out rows, so it follows the data even when rows
        // have no views.
        return ((RecyclerView) a.findViewById(R.id.rvMyActivities)).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void yes() throws Exception {
        // Acts on whichever alert was shown last, so it must be called right after the dialog
        // under test opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.settle(50);
    }

    private boolean stored(String list, String member, int sessionId) {
        // Scans a deep copy of the server's "signups" or "waitlist" array, taken inside Robo.read.
        // member_id is compared as a string and activity_session_id as an int.
        for (JsonElement e : Robo.read(() -> server.data("activities").getAsJsonArray(list).deepCopy()))
            if (e.getAsJsonObject().get("member_id").getAsString().equals(member)
                    && e.getAsJsonObject().get("activity_session_id").getAsInt() == sessionId) return true;
        return false;
    }

    @Test
    public void listAndCancel() throws Exception {
        MyActivitiesListActivity a = mine("false");
        assertEquals(3, count(a));   // Early Swim, Aqua Fit, Squash Ladder (waitlisted)
        assertEquals("Aqua Fit", text(row(a, 1), R.id.activity_list_item_name));

        // Row 1 is Aqua Fit, session 110. Removing the signup hands the spot to waitlisted member
        // 1002, and exactly one cancellation is recorded.
        row(a, 1).findViewById(R.id.activity_list_item_delete).performClick();
        assertEquals("Remove Reservation?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        yes();
        Robo.idleUntil(() -> count(a) == 2, 5000);
        assertFalse(stored("signups", "1001", 110));
        assertTrue(stored("signups", "1002", 110));   // the waitlisted member got the spot
        assertEquals(1, (int) Robo.read(() -> server.data("activities").getAsJsonArray("cancellations").size()));

        // After the first removal, the waitlisted Squash Ladder row moves up to position 1, so the
        // same position now brings up the waitlist dialog for session 108.
        row(a, 1).findViewById(R.id.activity_list_item_delete).performClick();
        assertEquals("Remove Waitlist?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        yes();
        Robo.idleUntil(() -> count(a) == 1, 5000);
        assertFalse(stored("waitlist", "1001", 108));
    }

    @Test
    public void blockedCancellationRefused() throws Exception {
        MyActivitiesListActivity a = mine("false");
        row(a, 0).findViewById(R.id.activity_list_item_delete).performClick();   // Early Swim: starts within 48 h
        yes();
        // The refusal alert follows the confirmation directly.
        assertEquals("Cancelation Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Robo.settle(200);
        // Zero DELETE requests, together with the signup that is still stored, shows the refusal
        // happens in the app before any call reaches the server.
        assertEquals(0, server.count("DELETE golfers/1001/activities/19/sessions/109/signup"));
        assertTrue(stored("signups", "1001", 109));
    }

    @Test
    public void detailWithAttendees() throws Exception {
        MyActivitiesListActivity a = mine("false");
        row(a, 1).performClick();
        // The row click only records the detail intent; the test opens it itself to get the detail
        // activity.
        ActivitySessionDetailActivity d = open(ActivitySessionDetailActivity.class, shadowOf(a).getNextStartedActivity());
        View v = d.getWindow().getDecorView();
        assertEquals("You are attending", text(v, R.id.assu_status_textview));
        assertEquals("Aqua Fit", text(v, R.id.assu_name_textview));
        d.findViewById(R.id.assu_view_attendees_button).performClick();
        RecyclerView roster = d.findViewById(R.id.assu_view_attendees_recycler_view);
        // Polls for up to 5000 ms until the roster is visible, then expects the two attendees of
        // Aqua Fit.
        Robo.idleUntil(() -> roster.getVisibility() == View.VISIBLE, 5000);
        assertEquals(2, roster.getAdapter().getItemCount());
    }

    @Test
    public void newsfeedDetailWithRoster() throws Exception {
        // With the newsfeed flag set to "true", only the club event is listed.
        MyActivitiesListActivity a = mine("true");
        assertEquals(1, count(a));
        row(a, 0).performClick();
        // A newsfeed row does not start its detail at once. The test polls with
        // peekNextStartedActivity, which leaves the intent in place, and only then takes it with
        // getNextStartedActivity.
        Robo.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsfeedDetailActivity.class.getName(), started.getComponent().getClassName());
        NewsfeedDetailActivity d = open(NewsfeedDetailActivity.class, started);
        assertEquals("Member Mixer", text(d.getWindow().getDecorView(), R.id.newsfeed_detail_title));
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.newsfeed_detail_roster)).getAdapter().getItemCount());
    }

    @Test
    public void allEventsFromTheHomeMenuOpenEachRowsOwnDetail() throws Exception {
        Robo.grantAllPermissions();
        GolferMainActivity home = open(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class));
        ViewGroup entries = home.findViewById(R.id.menu_entries);
        // Finds the menu entry by its visible text. Every child of menu_entries is cast to
        // TextView, so a child of another type would throw here.
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals("All My Events")) entries.getChildAt(i).performClick();
        MyActivitiesListActivity a = open(MyActivitiesListActivity.class, shadowOf(home).getNextStartedActivity());
        // All events adds the club event to the three sessions. Row 1, a session, opens
        // ActivitySessionDetailActivity, and row 2, the event, opens NewsfeedDetailActivity.
        assertEquals(4, count(a));   // Early Swim, Aqua Fit, Member Mixer (a club event), Squash Ladder (waitlisted)
        row(a, 1).performClick();
        assertEquals(ActivitySessionDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(a, 2).performClick();
        Robo.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        assertEquals(NewsfeedDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waitlistClaimedNotice() throws Exception {
        // the club's push after a cancellation gave member 1001 a spot on Aqua Fit
        Context app = Robo.app();
        // Posts the waitlist-claim notification for session 110 directly. The intent a tap would
        // send is read from the notification's PendingIntent through its shadow.
        NotificationReceiver.handleWaitlistClaimNotification(app, 110, "You have a spot on Aqua Fit");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(nm).getNotification(NotificationReceiver.WAITLIST_CLAIM_NOTIFICATION_ID).contentIntent).getSavedIntent();
        MyActivitiesListActivity a = open(MyActivitiesListActivity.class, tapped);

        // Opening the list with the notification's intent makes it start
        // ActivityWaitlistClaimActivity straight away.
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityWaitlistClaimActivity.class.getName(), notice.getComponent().getClassName());
        ActivityWaitlistClaimActivity c = open(ActivityWaitlistClaimActivity.class, notice);
        assertEquals("Aqua Fit", text(c.getWindow().getDecorView(), R.id.tvActivityName));
        c.findViewById(R.id.ok_button).performClick();
        // The OK button only finishes the notice; the list underneath stays open.
        assertTrue(c.isFinishing());

        // a later reload (after a cancellation) does not bring the notice back
        row(a, 2).findViewById(R.id.activity_list_item_delete).performClick();
        yes();
        Robo.idleUntil(() -> count(a) == 2, 5000);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
