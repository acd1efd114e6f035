/*
 * Exercises the social-group chat screen and the group members screen against the stub
 * ClubServer's group data. Both screens receive the group as a JSON string in the "group" extra.
 * The tests read rows through the inherited list helper, which is given the expected row count,
 * and they check server state through membership. Edit mode on the members screen adds a first row
 * that opens the directory picker and shifts every member down one position. The photo helper is
 * how the avatar test detects a loaded bitmap in a row.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest extends GroupsTestSupport {
    /**
     * The group, with id 1, is passed as a raw JSON string rather than a parcelable.
     */
    private static final String GROUP = "{\"social_group_id\":1,\"group_name\":\"Sunday Fourball\"}";

    private Intent group() {
        return new Intent(Robo.app(), GroupChatActivity.class).putExtra("group", GROUP);
    }

    @Test
    public void showsTheMessagesAndSendsOne() throws Exception {
        GroupChatActivity a = start(Robolectric.buildActivity(GroupChatActivity.class, group()));
        RecyclerView list = list(a, R.id.sg_chat_recycler_view, 3);
        assertEquals("Bob created the group", text(list, 0, R.id.sg_message_text));
        // The first message is a group event, so its sender label is hidden, while ordinary
        // messages show the sender.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sg_message_sender).getVisibility());
        assertEquals("Bob Baker", text(list, 1, R.id.sg_message_sender));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sg_message_image).getVisibility());
        // Opening the chat records the golfer's last read position as 3, the number of messages
        // shown.
        assertEquals(3, membership(1, "1001").get("last_read").getAsInt());

        ((EditText) a.findViewById(R.id.sg_chat_input)).setText("Count me in");
        a.findViewById(R.id.sg_chat_send_button).performClick();
        list = list(a, R.id.sg_chat_recycler_view, 4);
        assertEquals("Count me in", text(list, 3, R.id.sg_message_text));
        JsonArray messages = Robo.read(() -> server.data.getAsJsonObject("groups").getAsJsonArray("messages").deepCopy());
        // The sent message is stored last on the server with golfer 1001 as sender.
        assertEquals("1001", messages.get(messages.size() - 1).getAsJsonObject().get("sent_by_id").getAsString());

        a.findViewById(R.id.toolbar_right_item).performClick();
        assertEquals(GroupMembersActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void membersAreRemovedAndAddedInEditMode() throws Exception {
        GroupMembersActivity a = start(Robolectric.buildActivity(GroupMembersActivity.class,
                new Intent(Robo.app(), GroupMembersActivity.class).putExtra("group", GROUP)));
        RecyclerView list = list(a, R.id.sg_members_recycler_view, 3);
        assertEquals("Bob", text(list, 0, R.id.sg_members_first_name));
        a.findViewById(R.id.toolbar_right_item).performClick();
        // Edit mode adds a row, taking the list from 3 to 4. Row 0 is now the add row, and the
        // member at row 2 shows no remove control.
        list = list(a, R.id.sg_members_recycler_view, 4);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sg_member_add).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sg_members_remove_icon).getVisibility());

        // Clicking a member row in edit mode removes that member from group 1 on the server, which
        // is awaited before the list is read again.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Robo.idleUntil(() -> membership(1, "1002") == null, 5000);
        list = list(a, R.id.sg_members_recycler_view, 3);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Robo.idleUntil(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null, 5000);
        // The add row opens the directory picker with all three members, each flagged by whether
        // it is already in the group.
        ArrayList<DirectoryMember> members = next(a).getParcelableArrayListExtra("members");
        assertEquals(3, members.size());
        assertTrue(members.get(1).isInGroup);
        assertEquals(false, members.get(0).isInGroup);
    }

    /**
     * Returns true only when the row's avatar holds a BitmapDrawable, that is, when a photo has
     * loaded.
     */
    private static boolean photo(RecyclerView list, int position) {
        return ((ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sg_members_avatar)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aMemberWithoutAvatarShowsNoOtherMembersPhoto() throws Exception {
        // Only the second member in the server's list gets an avatar URL on the stub server's
        // port.
        server.data.getAsJsonArray("members").get(1).getAsJsonObject().addProperty("avatarPath", "http://127.0.0.1:" + ClubServer.PORT + "/socialgroups/images/bob.png");
        GroupMembersActivity a = start(Robolectric.buildActivity(GroupMembersActivity.class,
                new Intent(Robo.app(), GroupMembersActivity.class).putExtra("group", GROUP)));
        list(a, R.id.sg_members_recycler_view, 3);
        a.findViewById(R.id.toolbar_right_item).performClick();
        RecyclerView editing = list(a, R.id.sg_members_recycler_view, 4);
        // In edit mode the add row pushes members down one, so this member's photo is awaited at
        // row 1.
        Robo.idleUntil(() -> photo(editing, 1), 5000);
        a.findViewById(R.id.toolbar_right_item).performClick();
        RecyclerView list = list(a, R.id.sg_members_recycler_view, 3);
        // Back in normal mode, the rows of members without avatars must not show the photo left in
        // a reused view.
        assertFalse(photo(list, 1));
        assertFalse(photo(list, 2));
    }
}
