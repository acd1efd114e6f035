/*
 * Tests of the groups screens reached from the home activity. home() starts the main screen
 * through a GroupsTestSupport instance, so the @After of that instance closes it; it is static so
 * other test classes can reuse it. fromMenu() taps the sliding-menu entry by its title. One test
 * checks where the menu leads, and the other follows an incoming-message broadcast through its
 * alert into the group's chat.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.models.SocialGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The groups' screens as a member reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupsFromHomeTest extends GroupsTestSupport {

    /**
     * Permissions are granted before the screen starts, and the 800 ms settle lets its start-up
     * work run.
     */
    public static GolferMainActivity home(GroupsTestSupport test) throws Exception {
        Robo.grantAllPermissions();
        GolferMainActivity home = test.start(Robolectric.buildActivity(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class)));
        Robo.settle(800);
        return home;
    }

    /** Taps the sliding menu's entry and gives the screen it starts. */
    public static Intent fromMenu(GolferMainActivity home, String title) {
        // Every entry whose text matches is clicked. The result is the next started intent, which
        // is null when no title matched.
        ViewGroup entries = home.findViewById(R.id.menu_entries);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensTheGroupsAndInterestGroups() throws Exception {
        GolferMainActivity home = home(this);
        assertEquals(GroupListActivity.class.getName(), fromMenu(home, "Groups").getComponent().getClassName());
        // The interest-groups screen lives in another package and is compared by class name
        // string.
        assertEquals("com.tordeno.android.golfer.interestgroups.InterestGroupsActivity",
                fromMenu(home, "Interest Groups").getComponent().getClassName());
    }

    @Test
    public void aNewMessageNoticeOpensItsGroupsChat() throws Exception {
        GolferMainActivity home = home(this);
        // The broadcast carries only the message text and group id "1".
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("newIncomingGroupMessage")
                .putExtra("newmessage", "Bob: Tee time 7:30?").putExtra("groupId", "1"));
        Robo.settle(100);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob: Tee time 7:30?", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place; the chat opens asynchronously after
        // the tap.
        Robo.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group's member count of 3 is not in the broadcast, so the chat was opened with group
        // 1 looked up by its id.
        assertEquals(3, new Gson().fromJson(chat.getStringExtra("group"), SocialGroup.class).memberCount);
    }
}
