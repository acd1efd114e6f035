/*
 * Shared base for the groups tests. @Before gives each test a fresh app and stub server with
 * member 1001 signed in. Every activity passed through start() is recorded and then torn down in
 * @After. The static helpers wait for a RecyclerView to hold an exact row count and lay it out,
 * read text from a row, and take the next started intent. membership() searches the server's
 * stored memberships.
 */
package com.tordeno.android.golfer.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Set-up and look-ups shared by the groups tests: member 1001 signed in, screens closed after. */
public abstract class GroupsTestSupport {
    /**
     * Each test gets its own stub server from Robo.freshApp, so server state does not carry across
     * tests.
     */
    protected ClubServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The app must be reset before signing in, or the sign-in would land in the previous
        // test's app.
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void close() throws Exception {
        // Controllers are closed in start order. The 300 ms settle lets background work finish
        // before the next test resets the app.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(300);
    }

    public <T extends Activity> T start(ActivityController<T> c) {
        controllers.add(c);
        // setup() runs the activity's lifecycle up to visible, so its views can be used at once.
        return c.setup().get();
    }

    /** The list laid out once it holds count rows. */
    protected static RecyclerView list(Activity a, int id, int count) throws Exception {
        RecyclerView list = a.findViewById(id);
        // Waits up to 5 s for exactly count rows; a list that never reaches that count never
        // passes the wait.
        Robo.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 5000);
        // Without a measure and layout, findViewHolderForAdapterPosition returns null, so the list
        // is laid out at 1080x4000, tall enough for every row used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    protected static String text(RecyclerView list, int position, int id) {
        // The row at position must be laid out by list() first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    public static Intent next(Activity a) {
        // Consumes the intent, so a second call returns the following start or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Member's membership of a group on the server, or null. */
    protected JsonObject membership(int groupId, String memberId) {
        for (JsonElement e : Robo.read(() -> server.data.getAsJsonObject("groups").getAsJsonArray("memberships").deepCopy())) {
            JsonObject m = e.getAsJsonObject();
            // Returns the first membership matching both the numeric group id and the member id
            // string.
            if (m.get("social_group_id").getAsInt() == groupId && m.get("member_id").getAsString().equals(memberId)) return m;
        }
        return null;
    }
}
