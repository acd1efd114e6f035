/*
 * Browses food and beverage menus through FnbBase. The tests check the tab titles and name header,
 * the detail prompt and its snooze counter in shared preferences, and the category bar's selection
 * following the item list as it scrolls either way. They also check the view-only menu's shorter
 * tab list and call intent, the checkout offer on back while the cart holds an item, and that
 * small scrolls at the top leave the category bar unrebound.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.fragments.FNBCheckoutFragment;
import com.tordeno.android.golfer.fnb.models.FNBMenu;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FnbBrowseTest extends FnbBase {

    /**
     * Joins the tab titles with single spaces and trims the trailing one, so four tabs give "Menu
     * Favorites Previous Search".
     */
    static String tabs(TabLayout tabs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(tabs.getTabAt(i).getText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void tabsCategoryBarAndPrompt() throws Exception {
        open("grill");
        assertEquals("Menu Favorites Previous Search", tabs(activity.findViewById(R.id.fnb_main_tab_layout)));
        assertEquals("The Grill", text(activity.getWindow().getDecorView(), R.id.fnb_main_name));

        // The first visit shows a prompt carrying the menu's detail message; its positive button
        // sets the menu's snooze counter to 1.
        AlertDialog prompt = dialog();
        assertEquals(menu("grill").menuDetailPromptMessage, message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Robo.app().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).getInt("fnb_menu_detail_snooze_grill", 0));

        Fragment menuPage = tab(0);
        RecyclerView bar = menuPage.getView().findViewById(R.id.fnb_menu_category_recycler_view);
        RecyclerView list = menuPage.getView().findViewById(R.id.fnb_menu_item_list_view);
        FNBMenu shown = menuPage.getArguments().getParcelable("fnbmenu");
        // Clicking the second category must mark it selected and scroll the item list so its first
        // visible position is 3; the two seconds let the scroll settle.
        row(menuPage.getView(), R.id.fnb_menu_category_recycler_view, 1).performClick();
        clock(2000);
        assertTrue(shown.categories.get(1).selected);
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Scrolling back to the top moves the selection back to the first category and clears the
        // second.
        list.scrollToPosition(0);
        clock(500);
        assertTrue(shown.categories.get(0).selected && !shown.categories.get(1).selected);

        // a second visit within the snooze count shows no prompt and counts the visit
        open("grill");
        // The same dialog instance means the reopened screen showed no new prompt, while the
        // counter still rises to 2.
        assertSame(prompt, dialog());
        assertEquals(2, Robo.app().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).getInt("fnb_menu_detail_snooze_grill", 0));
    }

    @Test
    public void viewOnlyMenuHasThreeTabsAndACallButton() throws Exception {
        open("wine");
        // A view-only menu drops the Previous tab and shows "View Only" where the time would be,
        // and its call button starts a tel: intent.
        assertEquals("Menu Favorites Search", tabs(activity.findViewById(R.id.fnb_main_tab_layout)));
        assertEquals("View Only", text(activity.getWindow().getDecorView(), R.id.fnb_main_time));
        activity.findViewById(R.id.fnb_call_menu_button).performClick();
        assertEquals("tel:555-0100", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void backWithItemsOffersCheckout() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Puts one item straight into the cart through the view model, without going through the
        // item detail screen.
        vm().addItemToCart(menu("grill").searchItems("Iced Tea", true).get(0));
        activity.onBackPressed();
        AlertDialog back = dialog();
        assertTrue(message(back).startsWith("You have 1 item in your cart that has not been submitted."));
        // Accepting the back dialog must open the checkout overlay, which fetches the checkout
        // info from the server exactly once.
        press(back, DialogInterface.BUTTON_POSITIVE);
        Robo.idleUntil(() -> overlay() instanceof FNBCheckoutFragment, 5000);
        assertEquals(1, server.count("GET golfers/1001/menus/grill/checkoutInfo"));
    }

    @Test
    public void headerStayingAtTheTopRebindsTheBarOnlyOnACategoryChange() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Fragment menuPage = tab(0);
        RecyclerView list = menuPage.getView().findViewById(R.id.fnb_menu_item_list_view);
        // A one-element array lets the anonymous observer count change notifications from the
        // category bar's adapter.
        int[] rebinds = {0};
        ((RecyclerView) menuPage.getView().findViewById(R.id.fnb_menu_category_recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override public void onChanged() { rebinds[0]++; }
                });
        // Three 2-pixel scrolls keep the first visible position at 0, so the category never
        // changes and the bar must not be notified.
        for (int i = 0; i < 3; i++) list.scrollBy(0, 2);
        clock(100);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(0, rebinds[0]);
    }
}
