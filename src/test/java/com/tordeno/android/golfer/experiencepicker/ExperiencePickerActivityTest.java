/*
 * Drives the experience picker under Robolectric. A home screen is built with the
 * GroupsFromHomeTest helpers, the picker is started from the intent behind its "Experiences" menu
 * entry, and list rows are laid out by hand so their buttons can be clicked. One test checks that
 * launching a row finishes the picker, stores the organization code in ApplicationPS and in secure
 * preferences, and rebuilds the home buttons. Another checks the directions, dial and call intents
 * as the CALL_PHONE permission changes, and a third sets ApplicationPS fields directly to check
 * the order in which keys are looked up.
 */
package com.tordeno.android.golfer.experiencepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.experiencepicker.activities.ExperiencePickerActivity;
import com.tordeno.android.golfer.groups.GroupsFromHomeTest;
import com.tordeno.android.golfer.groups.GroupsTestSupport;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperiencePickerActivityTest extends GroupsTestSupport {

    /**
     * Builds the picker for the given intent, hands the controller to the inherited start helper
     * and returns the activity that helper yields.
     */
    private ExperiencePickerActivity picker(Intent intent) {
        return start(Robolectric.buildActivity(ExperiencePickerActivity.class, intent));
    }

    private static View row(ExperiencePickerActivity a, int position, int id) {
        RecyclerView list = a.findViewById(R.id.experience_picker_recycler_view);
        // Measures and lays out the list at a fixed 1080 by 4000 pixel size so view holders exist
        // for the requested position; with no layout pass findViewHolderForAdapterPosition returns
        // null and the chained itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Joins the text of each direct Button child of the home layout, each followed by a semicolon,
     * so two buttons give "A;B;"; other views and buttons nested deeper are skipped.
     */
    private static String buttons(GolferMainActivity home) {
        StringBuilder titles = new StringBuilder();
        ViewGroup layout = home.findViewById(R.id.activity_golfer_main_layout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof Button) titles.append(((Button) layout.getChildAt(i)).getText()).append(';');
        return titles.toString();
    }

    @Test
    public void launchingAnExperienceSwitchesTheHomeScreenToItsOrganization() throws Exception {
        GolferMainActivity home = GroupsFromHomeTest.home(this);
        ExperiencePickerActivity a = picker(GroupsFromHomeTest.fromMenu(home, "Experiences"));
        assertEquals("Tordeno Beach Club", ((android.widget.TextView) row(a, 1, R.id.experience_picker_name)).getText().toString());

        // Launching must finish the picker and keep the organization code both in memory and in
        // the encrypted preferences the home screen reads.
        row(a, 1, R.id.experience_picker_launch_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals("tbc", ApplicationPS.getInstance().currentOrganizationCode);
        assertEquals("tbc", new SecurePreferences(home, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).getString("organization_code"));
        // The home screen rebuilds after the launch rather than at once, so the test idles up to
        // 5000 ms until the button titles match exactly, order included.
        Robo.idleUntil(() -> buttons(home).equals("Groups;Beach Grill;"), 5000);
        assertEquals("Tordeno Beach Club", ApplicationPS.getInstance().getStringJ("PacesetterCourseName", R.string.app_name));
    }

    @Test
    public void callAndDirectionsOpenThePhoneAndTheMap() throws Exception {
        ExperiencePickerActivity a = picker(GroupsFromHomeTest.fromMenu(GroupsFromHomeTest.home(this), "Experiences"));
        row(a, 0, R.id.experience_picker_directions_button).performClick();
        assertEquals("http://maps.google.com/maps?daddr=1 Fairway Drive, Tordeno", next(a).getDataString());
        // With CALL_PHONE denied the call button falls back to a dial intent; once granted, the
        // same click starts a direct call with a tel: URI.
        shadowOf(Robo.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        row(a, 0, R.id.experience_picker_call_button).performClick();
        assertEquals(Intent.ACTION_DIAL, next(a).getAction());
        shadowOf(Robo.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(a, 0, R.id.experience_picker_call_button).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void lookupsTakeTheExperienceFirstThenTheOrganizationThenTheClub() throws Exception {
        ApplicationPS app = ApplicationPS.getInstance();
        // The config holds club-wide keys plus a nested object under the organization code whose
        // keys override them.
        app.config = new JSONObject("{\"PacesetterEnableOrganizations\":true,\"PacesetterCourseName\":\"Club\",\"Flag\":false,"
                + "\"tbc\":{\"PacesetterCourseName\":\"Beach\",\"Flag\":true}}");
        app.currentOrganizationCode = "tbc";
        app.experienceConfig = null;
        // With no experience config the organization object wins, so its true Flag beats the
        // club's false.
        assertEquals("Beach", app.getStringJ("PacesetterCourseName", R.string.app_name));
        assertTrue(app.getBool("Flag"));
        // An experience config wins over both, and a false boolean there still overrides a true
        // organization value.
        app.experienceConfig = new JSONObject("{\"PacesetterCourseName\":\"Experience\",\"Flag\":false}");
        assertEquals("Experience", app.getStringJ("PacesetterCourseName", R.string.app_name));
        assertEquals(false, app.getBool("Flag"));
        app.experienceConfig = null;
        // An organization code with no nested object falls back to the top-level club value.
        app.currentOrganizationCode = "gone";
        assertEquals("Club", app.getStringJ("PacesetterCourseName", R.string.app_name));
    }
}
