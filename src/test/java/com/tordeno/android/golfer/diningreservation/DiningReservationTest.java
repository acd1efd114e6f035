/*
 * Follows dining reservations through the app under Robolectric, against the ClubServer from
 * Robo.freshApp(). searchAndHold goes from the home menu to a search, holds the first free time,
 * and returns the summary intent the search started. The summary tests open that intent, fill
 * party members, tags and notes through row views and dialog fragments, submit, and check alerts
 * by title as well as the "dining" data stored on the server. The pending-list test adds
 * reservations straight into that data and refreshes. Lists are measured and laid out on a tall
 * area before rows are read.
 */
package com.tordeno.android.golfer.diningreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationBooker;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.diningreservation.views.DiningReservationSummaryDetailView;
import com.tordeno.android.golfer.groups.GroupsFromHomeTest;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dining reservations: search and hold, summary and reserve, pending list; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiningReservationTest {
    private ClubServer server;
    /**
     * Controllers of every activity opened by open(), wound down in tearDown in opening order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(100);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // visible() follows setup() so the activity's window is shown as well as resumed; the
        // controller is kept for teardown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        controllers.add(c);
        Robo.settle(300);
        return c.get();
    }

    /** The newest shown alert with this title. */
    private static AlertDialog alert(String title) {
        AlertDialog found = null;
        // Walks every shown dialog and keeps the last one that is a showing AlertDialog with a
        // matching title, so the newest alert wins. It returns null when none matches;
        // String.valueOf turns a null title into "null".
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                found = (AlertDialog) d;
        return found;
    }

    private static void ok(String title) throws Exception {
        AlertDialog a = alert(title);
        assertNotNull("no alert " + title, a);
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.settle(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts shown under a view. */
    private static String texts(View v) {
        // A view that is invisible or gone contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews, so their labels are included; each text is followed by a newline.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Clicks a row of a list, laid out on a tall screen so that every row has a view. */
    private static void clickRow(RecyclerView list, int position) throws Exception {
        item(list, position).performClick();
        Robo.settle(300);
    }

    /** A list's row view, after laying the list out. */
    private static View item(RecyclerView list, int position) {
        // Measures and lays the list out exactly at 1080 by 4000 so it binds a view for every row
        // that fits. findViewHolderForAdapterPosition returns null for a row with no bound view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static DiningReservationSummaryDetailView row(Activity summary, DiningReservationSummaryDetailType type) {
        ViewGroup rows = summary.findViewById(R.id.dr_summary_detail_container_layout);
        // Returns the first child of the given type, or null if there is none. Every child is
        // cast, so any other kind of view in the container would throw.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((DiningReservationSummaryDetailView) rows.getChildAt(i)).getType() == type) return (DiningReservationSummaryDetailView) rows.getChildAt(i);
        return null;
    }

    /** Opens the tag dialog of a summary row; its view. */
    private static View tagDialog(DiningReservationSummaryActivity summary, DiningReservationSummaryDetailType type) throws Exception {
        // The add button opens a DialogFragment tagged "drs_dialog"; its root view is returned
        // after the settle.
        row(summary, type).findViewById(R.id.dr_summary_detail_add_button).performClick();
        Robo.settle(500);
        return ((DialogFragment) summary.getSupportFragmentManager().findFragmentByTag("drs_dialog")).getView();
    }

    private static boolean checked(View dialog, int position) {
        return ((CheckBox) item(dialog.findViewById(R.id.dr_tags_selection_recycler_view), position).findViewById(R.id.dr_tag_checkbox)).isChecked();
    }

    private static String message(String title) {
        return String.valueOf(shadowOf(alert(title)).getMessage());
    }

    private JsonArray stored(String list) {
        // A deep copy taken inside Robo.read, so later server changes do not alter what the test
        // holds.
        return Robo.read(() -> server.data("dining").getAsJsonArray(list).deepCopy());
    }

    /** From the home screen's menu: search at The Grill Room for a party of three and hold the first time found. */
    private Intent searchAndHold(String memberId) throws Exception {
        Robo.signIn(memberId);
        GolferMainActivity home = open(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class));
        DiningReservationSearchActivity search = open(DiningReservationSearchActivity.class, GroupsFromHomeTest.fromMenu(home, "Dining Reservations"));
        assertEquals("The Grill Room", text(search.findViewById(R.id.dr_search_venue_stepper), R.id.horizontal_stepper_value_text_view));
        // One press on the stepper's right button; the hold is later checked for a party of three.
        search.findViewById(R.id.dr_search_party_size_stepper).findViewById(R.id.horizontal_stepper_right_image_button).performClick();
        search.findViewById(R.id.dr_search_button).performClick();
        Robo.settle(500);
        RecyclerView grid = search.findViewById(R.id.dr_search_recycler_view);
        // The search finds ten times; row 0 is the one held, stored with a time ending in 18:00.
        assertEquals(10, grid.getAdapter().getItemCount());
        clickRow(grid, 0);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void searchFindsFreeTimesAndHoldsOne() throws Exception {
        Intent summary = searchAndHold("1001");

        JsonObject hold = stored("holds").get(0).getAsJsonObject();
        assertEquals("1001", hold.get("golferId").getAsString());
        // The hold is stored with venue name "Dining Room", while the search showed "The Grill
        // Room"; the summary shows both.
        assertEquals("Dining Room", hold.get("venueName").getAsString());
        assertEquals(3, hold.get("partySize").getAsInt());
        assertTrue(hold.get("dateTime").getAsString().endsWith("T18:00:00"));
        assertEquals(DiningReservationSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("H1", ((com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse) summary.getParcelableExtra(DiningReservationSummaryActivity.HOLD_RESPONSE_KEY)).holdId);
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.REQUEST_KEY));
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.VENUE_KEY));
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.BOOKER_RESPONSE_KEY));
    }

    @Test
    public void summaryReservesWithPartyMembersTagsAndNotes() throws Exception {
        DiningReservationSummaryActivity summary = open(DiningReservationSummaryActivity.class, searchAndHold("1001"));
        String shown = texts(summary.findViewById(R.id.dr_summary_detail_container_layout));
        // Member 1001 gets no Required Info row, unlike member 1002 in the contact test.
        assertTrue(shown, shown.contains("The Grill Room") && shown.contains("Dining Room") && shown.contains("Party size: 3") && shown.contains("Vegan"));
        assertFalse(shown.contains("Required Info"));

        // Party members: the directory without the member, at most party size - 1.
        row(summary, DiningReservationSummaryDetailType.MEMBERS).findViewById(R.id.dr_summary_detail_add_button).performClick();
        Robo.settle(500);
        ShadowActivity.IntentForResult picker = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(MemberListActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The limit is the party size minus the booker: 3 - 1 = 2.
        assertEquals(2, picker.intent.getIntExtra("limit", 0));
        ArrayList<DirectoryMember> offered = picker.intent.getParcelableArrayListExtra("members");
        assertEquals(3, offered.size());
        for (DirectoryMember m : offered) assertFalse("1001".equals(m.memberId));
        ArrayList<DirectoryMember> picked = new ArrayList<>(offered.subList(0, 1));
        shadowOf(summary).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_golfers", picked));
        assertTrue(texts(row(summary, DiningReservationSummaryDetailType.MEMBERS)).contains("Bob Baker"));

        // Dietary: the booker's own tag is preselected; "Yours" keeps the own list, "Guest" shows the other.
        View dialog = tagDialog(summary, DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS);
        // The Yours list has the booker's Vegan tag at row 0, already checked. Switching to Guest
        // shows a list whose row 0 is unchecked, and clicking its row 1 adds Gluten Free.
        assertTrue(checked(dialog, 0));
        dialog.findViewById(R.id.dr_tags_selection_primary_button).performClick();
        assertTrue(checked(dialog, 0));
        dialog.findViewById(R.id.dr_tags_selection_secondary_button).performClick();
        assertFalse(checked(dialog, 0));
        clickRow(dialog.findViewById(R.id.dr_tags_selection_recycler_view), 1);
        dialog.findViewById(R.id.dr_tags_selection_done_text_view).performClick();
        Robo.settle(300);
        assertTrue(texts(row(summary, DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS)).contains("Gluten Free"));

        dialog = tagDialog(summary, DiningReservationSummaryDetailType.SPECIAL_OCCASIONS);
        clickRow(dialog.findViewById(R.id.dr_tags_selection_recycler_view), 0);
        dialog.findViewById(R.id.dr_tags_selection_done_text_view).performClick();
        Robo.settle(300);
        assertTrue(texts(row(summary, DiningReservationSummaryDetailType.SPECIAL_OCCASIONS)).contains("Birthday"));

        ((EditText) row(summary, DiningReservationSummaryDetailType.COMMENT).findViewById(R.id.dr_summary_detail_comment_edit_text)).setText("Window table");
        summary.findViewById(R.id.dr_summary_submit_button).performClick();
        Robo.settle(800);
        // The success message contains the confirmation code; confirming it starts the home screen
        // with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(message("Success"), message("Success").contains("TGC-1001"));
        ok("Success");
        Intent home = shadowOf(summary).getNextStartedActivity();
        assertEquals(GolferMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        JsonObject sent = stored("reservations").get(0).getAsJsonObject().getAsJsonObject("request");
        assertEquals("B1001", sent.get("bookerId").getAsString());
        assertEquals("main", sent.get("venueGroupId").getAsString());
        assertEquals("18:00", sent.get("time").getAsString());
        assertEquals(3, sent.get("partySize").getAsInt());
        assertEquals("Window table", sent.get("notes").getAsString());
        // Tags are sent as two lists, booker and guest. Each entry is its category, a colon and
        // its name; occasions go in the guest list alongside the guest's dietary tags.
        assertEquals(JsonParser.parseString("{\"booker\":[\"dietary:Vegan\"],\"guest\":[\"dietary:Gluten Free\",\"occasion:Birthday\"]}"), sent.get("tags"));
        assertEquals(JsonParser.parseString("[{\"golferId\":\"1002\",\"name\":\"Bob Baker\"}]"), sent.get("partyMembers"));
        // No contactInformation is sent for member 1001's booking.
        assertFalse(sent.has("contactInformation"));
        assertEquals("reserved", stored("holds").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void contactIsRequiredWithoutBookerAndRefusalsShowServerMessage() throws Exception {
        // Member 1002's booking opens with a Required Info alert, and the summary is marked as a
        // pending reservation.
        Intent intent = searchAndHold("1002").putExtra(DiningReservationSummaryActivity.PENDING_RESERVATION_KEY, true);
        DiningReservationSummaryActivity summary = open(DiningReservationSummaryActivity.class, intent);
        ok("Required Info");
        summary.findViewById(R.id.dr_summary_submit_button).performClick();
        Robo.settle(300);
        // Submitting without contact details raises Required Contact, and the server gets no
        // reservation POST.
        ok("Required Contact");
        assertEquals(0, server.count("POST clients/42/diningreservations/clubdining/venues/grill/reservations"));

        ((EditText) row(summary, DiningReservationSummaryDetailType.REQUIRED_INFO).findViewById(R.id.dr_summary_detail_required_edit_text)).setText("bob@example.com");
        summary.findViewById(R.id.dr_summary_submit_button).performClick();
        Robo.settle(800);
        ok("Success");
        // Robolectric records no TaskStackBuilder start (startActivitiesAsUser): the step to the pending list is seen as its alert.
        assertTrue(message("Reservation Confirmed").contains("5 minutes"));
        assertEquals("bob@example.com", Robo.read(() -> server.data("dining").getAsJsonObject("bookers").getAsJsonObject("1002").get("contactInformation").getAsString()));

        // The hold is used up: the server refuses a second reservation and its message is shown.
        summary.findViewById(R.id.dr_summary_submit_button).performClick();
        Robo.settle(800);
        assertEquals("This table is no longer held for you. Please search again.", message("Error"));
        assertEquals(1, stored("reservations").size());
    }

    @Test
    public void summaryWithoutBookerLetsTheServerRefuse() throws Exception {
        Intent intent = searchAndHold("1001");
        // Both the intent's booker extra and the server's booker record are removed, so the
        // summary raises no Required Info alert and the server's refusal message reaches the user.
        intent.removeExtra(DiningReservationSummaryActivity.BOOKER_RESPONSE_KEY);
        server.data("dining").getAsJsonObject("bookers").remove("1001");
        DiningReservationSummaryActivity summary = open(DiningReservationSummaryActivity.class, intent);
        assertEquals(null, alert("Required Info"));
        summary.findViewById(R.id.dr_summary_submit_button).performClick();
        Robo.settle(800);
        assertEquals("Email or phone number is required to reserve.", message("Error"));
    }

    @Test
    public void pendingListRefreshesShowsNotesCancelsAndAdds() throws Exception {
        Robo.signIn("1001");
        GolferMainActivity home = open(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class));
        PendingDiningReservationsActivity list = open(PendingDiningReservationsActivity.class, GroupsFromHomeTest.fromMenu(home, "My Dining Reservations"));
        // Before any reservation exists, the empty message is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.pending_reservations_empty_message).getVisibility());

        server.data("dining").getAsJsonArray("reservations").add(JsonParser.parseString("{\"reservationId\":\"R7\",\"golferId\":\"1001\",\"integration\":\"clubdining\",\"venue\":\"The Grill Room - Patio\",\"date\":\"2027-03-06\",\"time\":\"7:30 PM\",\"partySize\":4,\"note\":\"Window table\"}"));
        server.data("dining").getAsJsonArray("reservations").add(JsonParser.parseString("{\"reservationId\":\"R8\",\"golferId\":\"1001\",\"integration\":\"clubdining\",\"venue\":\"Terrace Bistro\",\"date\":\"2027-03-07\",\"time\":\"12:00 PM\",\"partySize\":2,\"note\":\"\"}"));
        // onRefresh is called directly to reload the two reservations just added on the server.
        list.onRefresh();
        Robo.settle(500);
        RecyclerView rows = list.findViewById(R.id.pending_reservations_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.pending_reservations_empty_message).getVisibility());
        String first = texts(item(rows, 0));
        // The first row shows parts of the date, the venue, the time and the party size; the
        // assertions do not check their order.
        assertTrue(first, first.contains("Mar") && first.contains("6") && first.contains("The Grill Room - Patio") && first.contains("7:30 PM") && first.contains("Party size: 4"));
        // The second reservation has an empty note, so its notes button is gone.
        assertEquals(View.GONE, item(rows, 1).findViewById(R.id.pending_reservation_item_notes_button).getVisibility());

        item(rows, 0).findViewById(R.id.pending_reservation_item_notes_button).performClick();
        assertEquals("Window table", message("Additional Notes"));
        ok("Additional Notes");

        // Cancelling row 1 and confirming removes that reservation on the server and from the
        // list.
        item(rows, 1).findViewById(R.id.pending_reservation_item_cancel_button).performClick();
        assertTrue(message("Cancel Reservation").contains("Terrace Bistro"));
        ok("Cancel Reservation");
        Robo.settle(500);
        assertEquals(1, stored("reservations").size());
        assertEquals(1, rows.getAdapter().getItemCount());

        // The right toolbar text starts a new search for the same integration, with the pending
        // flag set.
        list.findViewById(R.id.toolbar_item_right_text).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(DiningReservationSearchActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("clubdining", add.getStringExtra(DiningReservationSearchActivity.INTEGRATION_KEY));
        assertTrue(add.getBooleanExtra(DiningReservationSummaryActivity.PENDING_RESERVATION_KEY, false));
    }

    @Test
    public void tagsCompileWithTheirCategoryAndParseBack() {
        // Builds the tags through the copy constructor from the server's "tags" data parsed with
        // Gson.
        DiningReservationTags tags = new DiningReservationTags(new Gson().fromJson(server.data("dining").get("tags"), DiningReservationTags.class));
        tags.primaryDietaryRestrictions.get(1).selected = true;
        // A selected tag compiles to its category prefix, a colon and its name; parseTags returns
        // only the selected names, without the prefix.
        assertEquals("dietary:Gluten Free", tags.primaryDietaryRestrictions.get(1).getCompiledValue());
        assertEquals(Arrays.asList("Gluten Free"), tags.parseTags(tags.primaryDietaryRestrictions));
        assertEquals(0, tags.parseTags(tags.secondaryDietaryRestrictions).size());
        DiningReservationBooker booker = new Gson().fromJson("{\"tags\":[\"dietary:Vegan\",\"occasion:Birthday\",\"dietary:Nut Allergy\"]}", DiningReservationBooker.class);
        // parseDietaryRestrictionTags keeps only the "dietary:" tags, in their original order,
        // with the prefix removed.
        assertEquals(Arrays.asList("Vegan", "Nut Allergy"), booker.parseDietaryRestrictionTags());
    }
}
