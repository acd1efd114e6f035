/*
 * Drives the friends list screen for member 1001 against the stub server. open() builds the
 * screen, and loaded(n) waits until the n-th friendships request has completed and the spinner has
 * stopped, so each change is followed by loaded with the next count. rows() reads headers and
 * names as shown, and tapRow picks a row by its text and answers the confirmation dialog. The
 * tests cover accepting, declining, an error answer, cancelling, removing by swipe, opening a
 * chat, leaving a closed screen, inviting from the directory and initials.
 */
package com.tordeno.android.golfer.watc.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.GroupChatActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Friends: the friendships by state, and each change confirmed, sent and shown. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {
    private ClubServer server;
    private ActivityController<FriendsListActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(FriendsListActivity.class).setup();
        list = controller.get().findViewById(R.id.friends_list_recycler_view);
        // The first load is the one the screen starts by itself.
        loaded(1);
    }

    private void loaded(int loads) throws Exception {
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.friends_list_swipe_refresh_layout);
        // Counting loads ties the wait to the reload caused by the previous action rather than an
        // earlier one; the settle lets the adapter rebind.
        Robo.idleUntil(() -> server.count("GET golfers/1001/friendships") == loads && !refresh.isRefreshing(), 5000);
        Robo.settle(100);
    }

    /** The rows as shown: headers and names. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row holds either a header text view or a friend name, and the header is checked
            // first.
            TextView header = holder.itemView.findViewById(R.id.header_textview);
            rows.add((header != null ? header : (TextView) holder.itemView.findViewById(R.id.watc_friendship_list_friend_name)).getText().toString());
        }
        return rows;
    }

    private void tapRow(String name, int button) throws Exception {
        // rows() lists every position in order, so indexOf gives the adapter position of the named
        // row.
        list.findViewHolderForAdapterPosition(rows().indexOf(name)).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void acceptsARequest() throws Exception {
        open();
        // Received requests come first, then friends; the seeded data has one of each.
        assertEquals(List.of("Friend Requests", "Carol Cole", "Friends", "Bob Baker"), rows());
        tapRow("Carol Cole", AlertDialog.BUTTON_POSITIVE);
        loaded(2);
        assertEquals("Friend request accepted.", ShadowToast.getTextOfLatestToast());
        // Accepting moves Carol into Friends and drops the now-empty request section.
        assertEquals(List.of("Friends", "Bob Baker", "Carol Cole"), rows());
        assertEquals(1, server.count("PUT golfers/1001/friendships/2/accept"));
    }

    @Test
    public void declinesARequest() throws Exception {
        open();
        // The negative button declines the request, so Carol leaves the list and no friend is
        // added.
        tapRow("Carol Cole", AlertDialog.BUTTON_NEGATIVE);
        loaded(2);
        assertEquals(List.of("Friends", "Bob Baker"), rows());
    }

    @Test
    public void anErrorAnswerIsNotShownAsSuccess() throws Exception {
        open();
        // Removing the second seeded friendship before the tap makes the accept call fail, and the
        // toast must report the failure.
        server.data.getAsJsonObject("watc").getAsJsonArray("friendships").remove(1);
        tapRow("Carol Cole", AlertDialog.BUTTON_POSITIVE);
        Robo.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Unable to accept friend request. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelsASentRequestAfterARefresh() throws Exception {
        open();
        // A pending request from 1001 to 1004 is added on the server; only a refresh shows it,
        // under Sent Requests at position 5.
        server.data.getAsJsonObject("watc").getAsJsonArray("friendships").add(com.google.gson.JsonParser.parseString(
                "{\"id\": 7, \"requester\": \"1001\", \"addressee\": \"1004\", \"status\": \"pending\"}"));
        controller.get().onRefresh();
        loaded(2);
        assertEquals("Dan Drew", rows().get(5));
        tapRow("Dan Drew", AlertDialog.BUTTON_POSITIVE);
        // Cancelling sends one DELETE, and the reload leaves the four rows seen before the request
        // was added.
        loaded(3);
        assertEquals(1, server.count("DELETE golfers/1001/friendships/7"));
        assertEquals(4, rows().size());
    }

    @Test
    public void swipeRemovesAFriend() throws Exception {
        open();
        // onSwiped is called directly with the friend row at position 3 instead of a real gesture;
        // confirming removes Bob and, with him, the Friends section.
        controller.get().onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(2);
        assertEquals(List.of("Friend Requests", "Carol Cole"), rows());
    }

    @Test
    public void opensTheChatWithAFriend() throws Exception {
        open();
        // Position 3 is Bob Baker under Friends.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Robo.idleUntil(() -> shadowOf(Robo.app()).peekNextStartedActivity() != null, 5000);
        Intent chat = shadowOf(Robo.app()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice & Bob", new com.google.gson.Gson().fromJson(chat.getStringExtra("group"), com.tordeno.android.golfer.groups.models.SocialGroup.class).groupName);
    }

    @Test
    public void aClosedScreenNoLongerListens() throws Exception {
        open();
        // Once the screen is destroyed, a FRIEND_ACCEPTED_KEY broadcast must not cause another
        // load, so the count stays at 1.
        controller.pause().stop().destroy();
        controller = null;
        LocalBroadcastManager.getInstance(Robo.app()).sendBroadcast(new Intent(FriendsListActivity.FRIEND_ACCEPTED_KEY));
        Robo.settle(300);
        assertEquals(1, server.count("GET golfers/1001/friendships"));
    }

    @Test
    public void invitesAMemberFromTheDirectory() throws Exception {
        open();
        // The right option starts the member picker, whose "members" extra lists 1003 and 1004 in
        // that order.
        controller.get().rightOptionClicked();
        Robo.idleUntil(() -> shadowOf(Robo.app()).peekNextStartedActivity() != null, 5000);
        Intent pick = shadowOf(Robo.app()).getNextStartedActivity();
        List<DirectoryMember> members = pick.getParcelableArrayListExtra("members");
        assertEquals(List.of("1003", "1004"), List.of(members.get(0).memberId, members.get(1).memberId));

        ActivityController<MemberListActivity> picker = Robolectric.buildActivity(MemberListActivity.class, pick).setup();
        // Checking 1004 asks for confirmation; confirming sends the request and finishes the
        // picker.
        picker.get().onMemberChecked(members.get(1), true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idleUntil(() -> picker.get().isFinishing(), 5000);
        picker.close();
        // Resuming the list screen reloads it, and Dan Drew appears under Sent Requests.
        controller.pause().resume();
        loaded(2);
        assertEquals(List.of("Friend Requests", "Carol Cole", "Friends", "Bob Baker", "Sent Requests", "Dan Drew"), rows());
    }

    @Test
    public void aNameWithADoubleSpaceGivesItsInitials() throws Exception {
        // The name is changed before open(), so the first load already carries it.
        server.data.getAsJsonArray("members").get(1).getAsJsonObject().addProperty("firstName", "Bob  Ray");
        open();
        assertEquals("BRB", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.watc_friendship_list_avatar_placeholder)).getText().toString());
    }

    @Test
    public void aSwipeThatRemovesNothingReloadsTheList() throws Exception {
        open();
        // Swiping the request row at position 1 removes nothing and the list still reloads. A
        // cancelled removal of Bob also reloads, leaving every row in place.
        controller.get().onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        loaded(2);
        controller.get().onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded(3);
        assertEquals(List.of("Friend Requests", "Carol Cole", "Friends", "Bob Baker"), rows());
    }
}
