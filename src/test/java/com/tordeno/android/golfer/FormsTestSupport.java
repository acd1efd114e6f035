/*
 * Base for Robolectric tests that need a signed-in member and a way to see which screen an entry
 * point opens. Before each test it takes a fresh app from Robo.freshApp, signs member 1001 in and
 * grants all permissions. Every activity built through start is recorded, so close can take each
 * one through pause, stop and destroy. fromHomeMenu and launch hand back the Intent the entry
 * tried to start rather than the started screen, so subclasses assert on its component and extras.
 */
package com.tordeno.android.golfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Set-up shared by the forms and share tests: member 1001 signed in, screens reached from home or a launcher key. */
public abstract class FormsTestSupport {
    protected ClubServer server;
    /**
     * Controllers of every activity built through start in the current test, so close can wind
     * each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
        Robo.grantAllPermissions();
    }

    @After
    public void close() throws Exception {
        // Winds each activity down in lifecycle order before Robo.settle, so nothing built by this
        // test stays resumed into the next one.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        Robo.settle(300);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        // setup takes the activity through create, start and resume before it is returned, so its
        // views are ready to be found.
        return c.setup().get();
    }

    /** The screen the home screen's sliding-menu entry of that title starts. */
    protected Intent fromHomeMenu(String title) throws Exception {
        return tapMenu(home(), title);
    }

    protected GolferMainActivity home() throws Exception {
        GolferMainActivity home = start(GolferMainActivity.class, new Intent(Robo.app(), GolferMainActivity.class));
        Robo.settle(800);
        return home;
    }

    protected static Intent tapMenu(GolferMainActivity home, String title) {
        ViewGroup entries = home.findViewById(R.id.menu_entries);
        // Clicks every entry whose text equals the title; each child of menu_entries is cast to
        // TextView, so any other view there throws. If no entry matches, nothing is clicked and
        // getNextStartedActivity returns null.
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The screen a launcher key with these arguments starts. */
    protected Intent launch(String key, String... args) {
        // A bare Activity is only the context the launcher runs from; the started Intent is then
        // read off its shadow.
        Activity from = start(Activity.class, new Intent(Robo.app(), Activity.class));
        LauncherFactory.CreateLauncher(from, null, false, key, "", key, args).run();
        return shadowOf(from).getNextStartedActivity();
    }
}
