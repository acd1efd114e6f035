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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationBooker;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTag;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Dining reservations: search and hold, summary and reserve, pending list; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiningReservationTest {
    private ClubServer server;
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
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        controllers.add(c);
        Robo.settle(300);
        return c.get();
    }

    /** The intent the launcher key starts from the given screen. */
    private static Intent launch(Activity from, String key, String... args) {
        LauncherFactory.CreateLauncher(from, null, false, "Dining", "", key, args).run();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The newest shown alert with this title. */
    private static AlertDialog alert(String title) {
        AlertDialog found = null;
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
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void clickRow(RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Robo.settle(300);
    }

    private JsonArray stored(String list) {
        return server.data("dining").getAsJsonArray(list);
    }

    /** From a home screen: search at The Grill Room for a party of three and hold the first time found. */
    private Intent searchAndHold(String memberId) throws Exception {
        Robo.signIn(memberId);
        Activity home = open(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class));
        DiningReservationSearchActivity search = open(DiningReservationSearchActivity.class, launch(home, "diningreservations", "clubdining"));
        assertEquals("The Grill Room", text(search.findViewById(R.id.dr_search_venue_stepper), R.id.horizontal_stepper_value_text_view));
        search.findViewById(R.id.dr_search_party_size_stepper).findViewById(R.id.horizontal_stepper_right_image_button).performClick();
        search.findViewById(R.id.dr_search_button).performClick();
        Robo.settle(500);
        RecyclerView grid = search.findViewById(R.id.dr_search_recycler_view);
        assertEquals(10, grid.getAdapter().getItemCount());
        clickRow(grid, 0);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void searchFindsFreeTimesAndHoldsOne() throws Exception {
        Intent summary = searchAndHold("1001");

        JsonObject hold = stored("holds").get(0).getAsJsonObject();
        assertEquals("1001", hold.get("golferId").getAsString());
        assertEquals("Dining Room", hold.get("venueName").getAsString());
        assertEquals(3, hold.get("partySize").getAsInt());
        assertTrue(hold.get("dateTime").getAsString().endsWith("T18:00:00"));
        assertEquals(DiningReservationSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("H1", ((com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse) summary.getParcelableExtra(DiningReservationSummaryActivity.HOLD_RESPONSE_KEY)).holdId);
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.REQUEST_KEY));
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.VENUE_KEY));
        assertNotNull(summary.getParcelableExtra(DiningReservationSummaryActivity.BOOKER_RESPONSE_KEY));
    }
}
