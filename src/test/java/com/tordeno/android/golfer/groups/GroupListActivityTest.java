/*
 * Tests of the group list screen for member 1001, whose list starts with four rows: an
 * "Invitations" header, one invitation, then group rows. Taps on a group row open its chat, and
 * the toolbar opens group creation. Swipes are delivered by calling the activity's onSwiped
 * directly. The swipe helper waits for the list to be fetched again so that later assertions see
 * the server's new state. Each swipe changes server data and the row count, so the steps in the
 * swipe test depend on their order.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.callbacks.GroupListItemTouchCallback;
import com.tordeno.android.golfer.groups.models.SocialGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest extends GroupsTestSupport {

    @Test
    public void listsInvitationsAndGroupsAndOpensAChat() throws Exception {
        GroupListActivity a = start(Robolectric.buildActivity(GroupListActivity.class));
        // Row 0 is the header, row 1 the invitation and row 3 a group whose last message is a
        // photo from Carol.
        RecyclerView list = list(a, R.id.sg_list_recycler_view, 4);
        assertEquals("Invitations", text(list, 0, R.id.header_textview));
        assertEquals("Invited Dec 15, 10:20 AM", text(list, 1, R.id.sg_list_last_updated));
        assertEquals("Carol: Photo", text(list, 3, R.id.sg_list_last_updated));

        // Row 3 is the group "Sunday Fourball"; its chat intent carries the group as JSON in the
        // "group" extra.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent chat = next(a);
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Sunday Fourball", new Gson().fromJson(chat.getStringExtra("group"), SocialGroup.class).groupName);

        a.findViewById(R.id.toolbar_right_item).performClick();
        assertEquals(GroupCreateActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** Swipes a row and waits for the list to be loaded again; gives the list. */
    private RecyclerView swipe(GroupListActivity a, int position, int direction, int rows) throws Exception {
        // The count of list fetches is taken before the swipe, so the wait below ends only after a
        // fresh load.
        long loads = server.count("GET golfers/1001/socialgroups");
        // The rows argument is the row count expected before the swipe, not after it.
        RecyclerView list = list(a, R.id.sg_list_recycler_view, rows);
        a.onSwiped(list.findViewHolderForAdapterPosition(position), direction);
        Robo.idleUntil(() -> server.count("GET golfers/1001/socialgroups") > loads, 5000);
        // The extra 200 ms lets the adapter bind the reloaded rows.
        Robo.settle(200);
        return list;
    }

    @Test
    public void swipeLeftLeavesOrAcceptsAndRightMutesOrIgnores() throws Exception {
        GroupListActivity a = start(Robolectric.buildActivity(GroupListActivity.class));
        RecyclerView list = list(a, R.id.sg_list_recycler_view, 4);
        // A callback built with both directions still reports 0 for the header row and both
        // directions for the invitation row.
        GroupListItemTouchCallback callback = new GroupListItemTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, a, a);
        assertEquals(0, callback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(0)));
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, callback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(1)));

        // A right swipe on row 3 (group 1) toggles mute on, and a second one toggles it off.
        swipe(a, 3, ItemTouchHelper.RIGHT, 4);
        assertTrue(membership(1, "1001").get("is_muted").getAsBoolean());
        swipe(a, 3, ItemTouchHelper.RIGHT, 4);
        assertFalse(membership(1, "1001").get("is_muted").getAsBoolean());
        // A left swipe on the invitation accepts group 2, setting joined_at_local. The list then
        // has three rows, with group 2 at position 2.
        swipe(a, 1, ItemTouchHelper.LEFT, 4);
        assertFalse(membership(2, "1001").get("joined_at_local").isJsonNull());
        // A left swipe on a joined group removes the membership, leaving two rows.
        swipe(a, 2, ItemTouchHelper.LEFT, 3);
        assertNull(membership(2, "1001"));
        list(a, R.id.sg_list_recycler_view, 2);
    }

    @Test
    public void swipeRightIgnoresAnInvitation() throws Exception {
        GroupListActivity a = start(Robolectric.buildActivity(GroupListActivity.class));
        swipe(a, 1, ItemTouchHelper.RIGHT, 4);
        assertNull(membership(2, "1001"));
        assertFalse(membership(1, "1001").get("is_muted").getAsBoolean());
        list(a, R.id.sg_list_recycler_view, 2);
    }

    @Test
    public void aTapOnARowBeingRefreshedIsIgnored() throws Exception {
        GroupListActivity a = start(Robolectric.buildActivity(GroupListActivity.class));
        RecyclerView list = list(a, R.id.sg_list_recycler_view, 4);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        // After notifyDataSetChanged the held view holder has no adapter position until the next
        // layout, and the click must start nothing.
        list.getAdapter().notifyDataSetChanged();
        row.itemView.performClick();
        assertNull(next(a));
    }
}
