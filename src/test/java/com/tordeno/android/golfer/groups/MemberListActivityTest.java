/*
 * Tests of the member picker, opened with the activity's own static open() helpers. opened() calls
 * open() from a bare Activity and captures the intent it starts, and picker() starts
 * MemberListActivity with that intent. SOCIAL_GROUP mode invites the checked members to group 1 on
 * the stub server. DINING_RESERVATIONS and ClIENT_FORM modes return the selection, up to a limit,
 * as the activity's result. WATC mode confirms and then sends a friend request. failed() checks
 * the shared error path after the server is told to answer 500.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.models.SocialGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest extends GroupsTestSupport {

    /**
     * Always returns the same three members, 1002, 1003 and 1004 in that order. A member is
     * checked when any of the given ids matches it; unknown ids are ignored.
     */
    private static ArrayList<DirectoryMember> members(String... ids) {
        ArrayList<DirectoryMember> list = new ArrayList<>();
        String[][] names = {{"1002", "Bob", "Baker"}, {"1003", "Carol", "Cole"}, {"1004", "Dan", "Drew"}};
        for (String[] n : names) {
            DirectoryMember m = new DirectoryMember();
            m.memberId = n[0];
            m.firstName = n[1];
            m.lastName = n[2];
            for (String id : ids) m.isChecked |= id.equals(n[0]);
            list.add(m);
        }
        return list;
    }

    /** The picker as open() starts it from the activity given. */
    private MemberListActivity picker(Intent intent) {
        return start(Robolectric.buildActivity(MemberListActivity.class, intent));
    }

    private Intent opened(ArrayList<DirectoryMember> members, MemberListMode mode, int limit) {
        // The bare Activity is started through start(), so it is also closed after the test.
        Activity from = start(Robolectric.buildActivity(Activity.class));
        if (mode == MemberListMode.SOCIAL_GROUP) {
            SocialGroup group = new SocialGroup();
            // Group id 1 makes every invite go to group 1's endpoints.
            group.socialGroupId = 1;
            MemberListActivity.open(from, group, members, null, mode);
        } else {
            // The limit is passed only in the non-group modes; the SOCIAL_GROUP call takes no
            // limit.
            MemberListActivity.open(from, members, null, mode, limit);
        }
        return next(from);
    }

    @Test
    public void invitesTheMembersCheckedAfterFiltering() throws Exception {
        MemberListActivity a = picker(opened(members(), MemberListMode.SOCIAL_GROUP, 0));
        ((EditText) a.findViewById(R.id.addMemberFilter)).setText("N D");
        RecyclerView list = list(a, R.id.addMemberListView, 1);
        assertEquals("Dan Drew", text(list, 0, R.id.tvMemberName));
        ((EditText) a.findViewById(R.id.addMemberFilter)).setText("");
        list = list(a, R.id.addMemberListView, 3);
        // Rows 1 and 2 (Carol and Dan) are checked, so the button reads "Invite 2".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Button invite = a.findViewById(R.id.btnInviteMember);
        assertEquals("Invite 2", invite.getText().toString());
        invite.performClick();
        Robo.idleUntil(() -> membership(1, "1004") != null, 5000);
        assertNotNull(membership(1, "1003"));
        Robo.idleUntil(a::isFinishing, 5000);
    }

    @Test
    public void oneCheckedMemberIsInvitedAlone() throws Exception {
        MemberListActivity a = picker(opened(members(), MemberListMode.SOCIAL_GROUP, 0));
        list(a, R.id.addMemberListView, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        a.findViewById(R.id.btnInviteMember).performClick();
        Robo.idleUntil(() -> membership(1, "1004") != null, 5000);
        // With a single member checked, the invite goes to the per-member path, and it is sent
        // exactly once.
        assertEquals(1, server.count("POST golfers/1001/socialgroups/1/invites/1004"));
    }

    @Test
    public void resultModesKeepToTheLimitAndReturnTheSelection() throws Exception {
        // Bob is pre-checked with a limit of 2, so the label starts at "Update 1 of 2 Guest".
        MemberListActivity a = picker(opened(members("1002"), MemberListMode.DINING_RESERVATIONS, 2));
        Button done = a.findViewById(R.id.btnInviteMember);
        assertEquals("Update 1 of 2 Guest", done.getText().toString());
        RecyclerView list = list(a, R.id.addMemberListView, 3);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Dan's tap comes once the limit is already reached, and the result keeps two members:
        // Bob, then Carol.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Update 2 of 2 Guest", done.getText().toString());
        done.performClick();
        ArrayList<DirectoryMember> chosen = shadowOf(a).getResultIntent().getParcelableArrayListExtra(MemberListActivity.SELECTED_GOLFERS);
        assertEquals(2, chosen.size());
        assertEquals("Carol", chosen.get(1).firstName);
    }

    @Test
    public void aNewSelectionInClientFormModeSaysAdd() throws Exception {
        // With nothing pre-checked, the first pick reads "Add" rather than "Update".
        MemberListActivity a = picker(opened(members(), MemberListMode.ClIENT_FORM, 1));
        list(a, R.id.addMemberListView, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Add 1 of 1 Member", ((Button) a.findViewById(R.id.btnInviteMember)).getText().toString());
    }

    @Test
    public void friendsModeAsksThenRequestsAFriendship() throws Exception {
        MemberListActivity a = picker(opened(members(), MemberListMode.WATC, 0));
        list(a, R.id.addMemberListView, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send a friend request to Dan Drew?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts one friendship request, after which the screen closes.
        Robo.idleUntil(() -> server.count("POST golfers/1001/friendships") == 1, 5000);
        Robo.idleUntil(a::isFinishing, 5000);
    }

    /** Waits for the error toast; the screen stays open, past the 2 s a confirmation would stay. */
    private static void failed(MemberListActivity a, int toasts) throws Exception {
        // The toast count builds up within a test, so toasts is the running total expected, not 1
        // each time.
        Robo.idleUntil(() -> ShadowToast.shownToastCount() == toasts, 5000);
        assertEquals("Sorry, something went wrong.", ShadowToast.getTextOfLatestToast());
        Robo.settle(2500);
        assertFalse(a.isFinishing());
    }

    @Test
    public void anErrorAnswerToAnInviteOrRequestIsAFailure() throws Exception {
        // Each key, an HTTP method and path, makes the stub answer with status 500. The per-member
        // and group-wide invite paths and the friendship path all fail.
        server.failing.put("POST golfers/1001/socialgroups/1/invites/1004", 500);
        server.failing.put("POST golfers/1001/socialgroups/1/invites", 500);
        server.failing.put("POST golfers/1001/friendships", 500);
        MemberListActivity a = picker(opened(members(), MemberListMode.SOCIAL_GROUP, 0));
        RecyclerView list = list(a, R.id.addMemberListView, 3);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        a.findViewById(R.id.btnInviteMember).performClick();
        // Inviting Dan alone fails on the per-member path.
        failed(a, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.btnInviteMember).performClick();
        // A second invite after also tapping row 1 must fail as well, bringing the toast count to
        // 2.
        failed(a, 2);

        // A WATC-mode picker opened in the same test continues the toast count at 3.
        MemberListActivity friends = picker(opened(members(), MemberListMode.WATC, 0));
        list(friends, R.id.addMemberListView, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        failed(friends, 3);
    }
}
