/*
 * Base for the food and beverage screen tests. Before each test Robo yields a fresh app and its
 * ClubServer and a member is signed in; after each test every controller opened is closed and the
 * main looper runs a further second. open fetches the menu list through the app's Retrofit
 * FNBService, starts FNBMainActivity with the chosen menu and waits for the view model's favorites
 * and historical orders. tab, openItem, row and the dialog helpers then drive the activity's tabs,
 * lists, overlay fragment and alert dialogs, advancing the main looper with clock between steps.
 */
package com.tordeno.android.golfer.fnb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.activities.FNBMainActivity;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.services.FNBService;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.Common;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens menus of the stand-in server in FNBMainActivity for member 1001 and reaches into its screens. */
public abstract class FnbBase {
    protected ClubServer server;
    /**
     * Every controller built by open, so stop can close each one even when a test opens more than
     * one menu.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The activity last opened; vm, tab, page and overlay all read it, so open must run before any
     * of them.
     */
    protected FNBMainActivity activity;

    @Before
    public void start() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void stop() {
        for (ActivityController<?> c : controllers) c.close();
        // Advancing the clock after closing lets delayed main-looper work posted during teardown
        // run before the next test starts.
        clock(1000);
    }

    static void clock(long ms) {
        // Runs the main looper's tasks that fall due within the given milliseconds; screens here
        // move on only when the test calls this or idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static FNBMenu menu(String menuId) throws Exception {
        // Asks for the menus with "42" and null and returns the one whose id matches; an unknown
        // id throws AssertionError carrying that id, so a wrong id fails at once.
        for (FNBMenu m : Common.getRetrofit(Robo.app()).create(FNBService.class).getMenus("42", null).execute().body())
            if (m.menuId.equals(menuId)) return m;
        throw new AssertionError(menuId);
    }

    /** The menu's screen once its entry overlay is gone and the favorites and previous orders are in. */
    FNBMainActivity open(String menuId) throws Exception {
        Intent intent = new Intent(Robo.app(), FNBMainActivity.class).putExtra(FNBMainActivity.FNB_MENU_KEY, menu(menuId));
        ActivityController<FNBMainActivity> c = Robolectric.buildActivity(FNBMainActivity.class, intent).setup();
        controllers.add(c);
        activity = c.get();
        // Waits up to 5000 ms for both LiveData values, then runs two seconds of delayed work so
        // the entry overlay can clear.
        Robo.idleUntil(() -> vm().getFavorites().getValue() != null && vm().getHistoricalOrders().getValue() != null, 5000);
        clock(2000);
        return activity;
    }

    FNBViewModel vm() {
        // A provider on the same activity returns the FNBViewModel instance already held for that
        // activity, so values read here are the ones the screens use.
        return new ViewModelProvider(activity).get(FNBViewModel.class);
    }

    /** Selects a tab and returns its page once shown. */
    Fragment tab(int position) throws Exception {
        ((TabLayout) activity.findViewById(R.id.fnb_main_tab_layout)).getTabAt(position).select();
        // Selection alone does not create the page at once; idling until the fragment and its view
        // both exist keeps callers from touching a null view.
        Robo.idleUntil(() -> page(position) != null && page(position).getView() != null, 5000);
        clock(500);
        return page(position);
    }

    Fragment page(int position) {
        // Finds a page by the tag "f" followed by its position and returns null while no fragment
        // with that tag is attached.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** The fragment over the menu pages (item detail or checkout). */
    Fragment overlay() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fnb_main_fragment_container);
    }

    static View row(View root, int listId, int position) throws Exception {
        RecyclerView list = root.findViewById(listId);
        // Scrolling first lets positions off screen get a view holder, which the idle loop then
        // waits for before the item view is read.
        list.scrollToPosition(position);
        Robo.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a menu row and returns the item detail that opens. */
    View openItem(Fragment page, int listId, int position) throws Exception {
        row(page.getView(), listId, position).performClick();
        // The item detail opens as a fragment in the overlay container, so the wait is on that
        // fragment's view, not on the page.
        Robo.idleUntil(() -> overlay() != null && overlay().getView() != null, 5000);
        clock(500);
        return overlay().getView();
    }

    static AlertDialog dialog() {
        // Returns the latest alert dialog shown anywhere, so a test that opens a screen twice can
        // compare identities to see whether a new one appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void press(AlertDialog dialog, int which) {
        // The short clock step lets work the click handler posts run before the test reads the
        // result.
        dialog.getButton(which).performClick();
        clock(100);
    }
}
