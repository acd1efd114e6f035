/*
 * Checks the grill menu's favorites, previous-orders and search tabs, which are reached as tab
 * positions 1, 2 and 3, with tab 0 holding the full item list. Favorites are toggled from an
 * item's detail view. The test waits for the view model's favorites list and compares it with the
 * stub server's stored ids, read through storedFavorites. Reopening a previous order must restore
 * that order's selections in the detail view while leaving the menu's own item unselected. Search
 * is driven once through the fragment's editor-action callback and once through the EditText
 * itself.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.fragments.FNBSearchFragment;
import com.tordeno.android.golfer.fnb.models.FNBItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FnbFavoritesPreviousSearchTest extends FnbBase {

    /**
     * Returns a copy of the favorites stored on the server for the golfer id 1001 and the grill
     * menu, so later server changes do not alter the array being asserted.
     */
    JsonArray storedFavorites() {
        return Robo.read(() -> server.data("fnb").getAsJsonObject("favorites").getAsJsonArray("1001/grill").deepCopy());
    }

    @Test
    public void favoriteAddedFromDetailIsListedAndRemoved() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Fragment favorites = tab(1);
        // Before any change, the favorites tab lists one item.
        assertEquals("Iced Tea", text(row(favorites.getView(), R.id.fnb_menu_item_list_view, 0), R.id.fnb_menu_item_name));

        // Lemonade: Drinks header at 7, Iced Tea 8, Lemonade 9
        ToggleButton heart = openItem(tab(0), R.id.fnb_menu_item_list_view, 9).findViewById(R.id.fnb_item_favorite_toggle);
        heart.performClick();
        // The heart tap completes asynchronously, so the test waits until the view model holds two
        // favorites before reading the server. It then expects the new id 302 after the existing
        // 301.
        Robo.idleUntil(() -> vm().getFavorites().getValue().size() == 2, 5000);
        assertEquals("[301,302]", storedFavorites().toString());
        // The favorites tab's list reflects the change without being reopened.
        assertEquals(2, ((RecyclerView) favorites.getView().findViewById(R.id.fnb_menu_item_list_view)).getAdapter().getItemCount());

        // A second tap on the same heart removes the favorite again, leaving only 301 on the
        // server.
        heart.performClick();
        Robo.idleUntil(() -> vm().getFavorites().getValue().size() == 1, 5000);
        assertEquals("[301]", storedFavorites().toString());
    }

    @Test
    public void previousOrderReopensItemWithItsSelections() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Fragment previous = tab(2);
        assertEquals("Dec 10, 2026 12:15 PM", text(row(previous.getView(), R.id.fnb_menu_item_list_view, 0), R.id.header_textview));
        // Row 0 is the order's header, so the ordered item starts at row 1. Its description joins
        // the chosen options with ", ".
        View line = row(previous.getView(), R.id.fnb_menu_item_list_view, 1);
        assertEquals("Club Burger", text(line, R.id.fnb_menu_item_name));
        assertEquals("Medium, Bacon", text(line, R.id.fnb_menu_item_description));
        assertEquals("$14.50", text(line, R.id.fnb_menu_item_price));

        // Club Burger: [Cook header, Cook, Extras header, Lettuce and Tomato, Bacon, Fried Egg, Comments, comment, ...]
        View detail = openItem(previous, R.id.fnb_menu_item_list_view, 1);
        RadioGroup cook = row(detail, R.id.fnb_item_description_list, 1).findViewById(R.id.fnb_modifier_groups);
        // The cook group marks its selection by radio button id, and id 1 being checked shows the
        // previous order's choice was restored.
        assertEquals(1, cook.getCheckedRadioButtonId());
        assertTrue(((CheckBox) row(detail, R.id.fnb_item_description_list, 4).findViewById(R.id.fnb_item_modifier_checkbox)).isChecked());
        assertEquals("No pickles", ((EditText) row(detail, R.id.fnb_item_description_list, 7).findViewById(R.id.fnb_modifier_comment_edittext)).getText().toString());
        // the menu's own item keeps no selections
        FNBItem burger = vm().getMenu().categories.get(1).items.get(0);
        // Opening the previous order must not write its comment or its Bacon selection into the
        // menu's own item, which is the first item of category 1.
        assertEquals(null, burger.comments);
        assertFalse(burger.modifiers.get(1).modifierOptions.get(1).selected);
    }

    @Test
    public void searchFindsItemsOfTheMenu() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Fragment search = tab(3);
        EditText field = search.getView().findViewById(R.id.fnb_search_edittext);
        // A term with no matches shows the empty-result message.
        field.setText("zzz");
        ((FNBSearchFragment) search).onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, (KeyEvent) null);
        assertEquals("No items match your search.", text(search.getView(), R.id.fnb_search_empty_result_message_textview));

        // Upper-case "CLUB" still finds both Club items, in menu order, which shows the match
        // ignores case.
        field.setText("CLUB");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, search.getView().findViewById(R.id.fnb_search_empty_result_container).getVisibility());
        assertEquals("Club Burger", text(row(search.getView(), R.id.fnb_search_recyclerview, 0), R.id.fnb_menu_item_name));
        assertEquals("Club Sandwich", text(row(search.getView(), R.id.fnb_search_recyclerview, 1), R.id.fnb_menu_item_name));
        View detail = openItem(search, R.id.fnb_search_recyclerview, 1);
        assertEquals("Club Sandwich", text(detail, R.id.fnb_item_description_name));
    }
}
