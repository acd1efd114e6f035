/*
 * Tests of the interest-groups screen against the "interests" data of the stub server. Each test
 * opens the screen, ticks a row's checkbox and saves with the toolbar's right text. It then reads
 * member 1001's joined list through joined(). Member 1001 starts in one group: joining row 0
 * raises the list to two and shows an alert that must be confirmed before the screen closes.
 * Leaving row 2 empties the list and closes the screen at once.
 */
package com.tordeno.android.golfer.interestgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterestGroupsActivityTest {
    private ClubServer server;
    /**
     * Set only by open(), which every test calls; close() relies on it being set.
     */
    private ActivityController<InterestGroupsActivity> controller;

    @Before
    public void signIn() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void close() throws Exception {
        controller.pause().stop().destroy();
        Robo.settle(300);
    }

    private InterestGroupsActivity open() {
        controller = Robolectric.buildActivity(InterestGroupsActivity.class).setup();
        return controller.get();
    }

    private JsonArray joined() {
        // Copies member 1001's joined group list inside Robo.read.
        return Robo.read(() -> server.data.getAsJsonObject("interests").getAsJsonObject("members").getAsJsonArray("1001").deepCopy());
    }

    private RecyclerView groups(InterestGroupsActivity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.interest_groups_recycler_view);
        // Waits for exactly three groups, then lays the list out so its row view holders exist.
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void joiningAGroupThatChangesFeaturesAlertsBeforeClosing() throws Exception {
        InterestGroupsActivity a = open();
        RecyclerView list = groups(a);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ig_item_checkbox).performClick();
        a.findViewById(R.id.toolbar_item_right_text).performClick();
        Robo.idleUntil(() -> joined().size() == 2, 5000);
        // ProgressDialog is a subclass of AlertDialog, so the check must exclude it to find the
        // alert.
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 5000);   // the alert, not the progress
        // While the alert is showing, the screen must stay open.
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idleUntil(a::isFinishing, 5000);
    }

    @Test
    public void leavingAGroupWithoutFeaturesClosesAtOnce() throws Exception {
        InterestGroupsActivity a = open();
        groups(a).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ig_item_checkbox).performClick();
        a.findViewById(R.id.toolbar_item_right_text).performClick();
        Robo.idleUntil(a::isFinishing, 5000);
        assertEquals(0, joined().size());
    }

    @Test
    public void anEmptyListShowsTheEmptyText() throws Exception {
        // The groups are replaced with an empty array before the screen opens, so its first load
        // finds nothing.
        server.data.getAsJsonObject("interests").add("groups", new JsonArray());
        InterestGroupsActivity a = open();
        View empty = a.findViewById(R.id.interest_groups_empty_text_view);
        Robo.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
    }
}
