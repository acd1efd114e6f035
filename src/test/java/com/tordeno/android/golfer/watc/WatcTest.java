/*
 * Tests the who's-at-the-club list against the stub server. locationOn switches the location
 * providers, and Robo.signIn switches members so another golfer can check in or out. open() builds
 * the list screen and waits until its friendships request has gone out and the refresh spinner has
 * stopped, so assertions see a loaded list. The tests cover the location prompt, opening a chat, a
 * friend who checks out and back in, the intro for a member without friendships, and initials.
 */
package com.tordeno.android.golfer.watc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.location.LocationPromptActivity;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Who's at the club: the friends on the property, the location prompt, the chat, the intro. */
@RunWith(RobolectricTestRunner.class)
public class WatcTest {
    private ClubServer server;
    /**
     * Set by open(), so tearDown closes only a screen that was built.
     */
    private ActivityController<WATCListActivity> controller;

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

    static void locationOn(boolean on) {
        // GPS and network providers are set together, so location is either fully on or fully off
        // for the test.
        LocationManager lm = (LocationManager) Robo.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private RecyclerView open(String member) throws Exception {
        controller = Robolectric.buildActivity(WATCListActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.watc_list_recycler_view);
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.watc_list_refresh_layout);
        // The request count alone isn't enough, since the answer may still be in flight until the
        // spinner stops.
        Robo.idleUntil(() -> server.count("GET golfers/" + member + "/friendships") > 0 && !refresh.isRefreshing(), 5000);
        return list;
    }

    @Test
    public void showsFriendsOnThePropertyAndOpensTheirChat() throws Exception {
        // With location off, opening the list starts the location prompt, yet the friend on the
        // property is still listed.
        locationOn(false);
        RecyclerView list = open("1001");
        assertEquals(LocationPromptActivity.class.getName(), shadowOf(Robo.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, list.getAdapter().getItemCount());
        Robo.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob Baker", ((android.widget.TextView) row.findViewById(R.id.watc_friendship_list_friend_name)).getText().toString());
        // The placeholder shows the friend's initials from first and last name.
        assertEquals("BB", ((android.widget.TextView) row.findViewById(R.id.watc_friendship_list_avatar_placeholder)).getText().toString());

        // Tapping a friend starts the group chat; the group travels as JSON in the "group" extra.
        row.performClick();
        Robo.idleUntil(() -> shadowOf(Robo.app()).peekNextStartedActivity() != null, 5000);
        Intent chat = shadowOf(Robo.app()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice & Bob", new com.google.gson.Gson().fromJson(chat.getStringExtra("group"), com.tordeno.android.golfer.groups.models.SocialGroup.class).groupName);
    }

    @Test
    public void aFriendWhoCheckedOutIsNotListed() throws Exception {
        locationOn(true);
        // Acting as 1002, leaving the clubhouse sends one PUT of its location; 1001 is then signed
        // in again to view the list.
        Robo.signIn("1002");
        ApplicationPS.getInstance().exitLocation("clubhouse");
        Robo.idleUntil(() -> server.count("PUT golfers/1002/location") == 1, 5000);
        Robo.signIn("1001");

        RecyclerView list = open("1001");
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty list shows the empty-data text.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.watc_list_empty_data_text_view).getVisibility());

        Robo.signIn("1002");
        // A new location sent as 1002 is posted, and a manual refresh as 1001 brings the friend
        // back.
        ApplicationPS.getInstance().sendLocation("range");
        Robo.idleUntil(() -> server.count("POST golfers/1002/location") == 1, 5000);
        Robo.signIn("1001");
        controller.get().onRefresh();
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
    }

    @Test
    public void aMemberWithoutFriendshipsSeesTheIntro() throws Exception {
        locationOn(true);
        Robo.signIn("1004");
        open("1004");
        // 1004 has no friendships, so the first load starts the intro and passes the club logo
        // file name.
        Intent intro = shadowOf(Robo.app()).getNextStartedActivity();
        assertEquals(WATCIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("club-logo.png", intro.getStringExtra("club_logo"));
        // A second load must not start the intro again; the settle gives any such start time to
        // happen before the null check.
        controller.get().onRefresh();
        Robo.idleUntil(() -> server.count("GET golfers/1004/friendships") == 2, 5000);
        Robo.settle(200);
        assertEquals(null, shadowOf(Robo.app()).getNextStartedActivity());

        ActivityController<WATCIntroActivity> introController = Robolectric.buildActivity(WATCIntroActivity.class, intro).setup();
        assertEquals("Who's At The Club", ((android.widget.TextView) introController.get().findViewById(R.id.watc_intro_title_text_view)).getText().toString());
        introController.get().findViewById(R.id.close_button).performClick();
        assertTrue(introController.get().isFinishing());
        introController.close();
    }

    @Test
    public void aNameWithADoubleSpaceGivesItsInitials() throws Exception {
        locationOn(true);
        // The member at index 1 gets a first name with two spaces; the empty word between them
        // adds no initial, so three initials remain.
        server.data.getAsJsonArray("members").get(1).getAsJsonObject().addProperty("firstName", "Bob  Ray");
        RecyclerView list = open("1001");
        Robo.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 2000);
        assertEquals("BRB", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.watc_friendship_list_avatar_placeholder)).getText().toString());
    }
}
