/*
 * Follows the path from the home screen's "Food and Beverage" menu entry into the menu picker, and
 * from a picker row into the menu activity. The intent the home screen starts is used to build the
 * picker. The picker's rows are read after its three menus load, and the intent recorded for a row
 * click is checked for the menu and title extras the menu activity is given.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.activities.FNBMainActivity;
import com.tordeno.android.golfer.fnb.activities.FNBSelectMenuActivity;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.groups.GroupsFromHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FnbPickMenuTest extends FnbBase {

    @Test
    public void homeMenuOpensPickerWhoseRowsOpenTheMenu() throws Exception {
        // All permissions are granted before the home activity is built, and the screen is let to
        // settle before its menu is used.
        Robo.grantAllPermissions();
        ActivityController<GolferMainActivity> home = Robolectric.buildActivity(GolferMainActivity.class).setup();
        controllers.add(home);
        Robo.settle(800);
        // The GroupsFromHomeTest.fromMenu helper picks the named home menu entry and returns the
        // intent that entry started.
        Intent started = GroupsFromHomeTest.fromMenu(home.get(), "Food and Beverage");
        assertEquals(FNBSelectMenuActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FNBSelectMenuActivity> c = Robolectric.buildActivity(FNBSelectMenuActivity.class, started).setup();
        controllers.add(c);
        FNBSelectMenuActivity picker = c.get();
        RecyclerView list = picker.findViewById(R.id.fnb_select_menu_recyclerview);
        // The picker loads its menus asynchronously, so the wait is for all three rows.
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000);
        assertEquals("Food and Beverage", text(picker.getWindow().getDecorView(), R.id.fnb_select_menu_title));

        View grill = row(picker.getWindow().getDecorView(), R.id.fnb_select_menu_recyclerview, 0);
        assertEquals("The Grill", text(grill, R.id.fnb_select_menu_name));
        assertEquals("Open until 9:00 PM", text(grill, R.id.fnb_select_menu_time));
        assertEquals("Opens 7:00 AM", text(row(picker.getWindow().getDecorView(), R.id.fnb_select_menu_recyclerview, 1), R.id.fnb_select_menu_time));
        View wine = row(picker.getWindow().getDecorView(), R.id.fnb_select_menu_recyclerview, 2);
        // The view-only menu shows "View Only" in place of hours and hides its icon.
        assertEquals("View Only", text(wine, R.id.fnb_select_menu_time));
        assertEquals(View.GONE, wine.findViewById(R.id.fnb_select_menu_icon).getVisibility());

        grill.findViewById(R.id.fnb_select_menu_diagonal_layout).performClick();
        // The menu activity is started for a result, which is why the result-recording shadow call
        // reads it.
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(FNBMainActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The chosen menu travels as a parcelable FNBMenu under FNB_MENU_KEY, and the picker's
        // title travels as a string.
        assertEquals("grill", ((FNBMenu) opened.intent.getParcelableExtra(FNBMainActivity.FNB_MENU_KEY)).menuId);
        assertEquals("Food and Beverage", opened.intent.getStringExtra(FNBMainActivity.FNB_TITLE_KEY));
    }
}
