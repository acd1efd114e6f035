/*
 * Tests the grill item detail view, whose single list holds header rows, modifier rows, a comment
 * row and a quantity stepper in the order given at the top of the first test. Selections made in
 * that list decide whether the add button is accepted and what price its label shows, and the
 * accepted item becomes the cart line in the shared view model. A view-only menu turns the button
 * into a call action. The last test builds FNBItemModifierAdapter directly to check that menus
 * which leave out comments show no comment field.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.adapter.FNBItemModifierAdapter;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.models.AdapterViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FnbItemDetailTest extends FnbBase {
    /**
     * Every row position in this class refers to this list.
     */
    static final int LIST = R.id.fnb_item_description_list;

    @Test
    public void modifiersCommentAndQuantityMakeTheCartLine() throws Exception {
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Fries: [Size header, Size (required, single), Dips (up to 2) header, Ketchup, Garlic Aioli, Cheese Sauce,
        // Comments, comment, Quantity, stepper]
        View detail = openItem(tab(0), R.id.fnb_menu_item_list_view, 1);
        View button = detail.findViewById(R.id.fnb_item_description_checkout_button);
        assertEquals("Dips (choose up to 2)", text(row(detail, LIST, 2), R.id.header_textview));
        CheckBox ketchup = row(detail, LIST, 3).findViewById(R.id.fnb_item_modifier_checkbox);
        // Ketchup starts checked, so it already counts toward the two-dip limit.
        assertTrue(ketchup.isChecked());

        // Without the required Size, adding shows a dialog and the cart stays empty.
        button.performClick();
        assertEquals("Size is required.", message(dialog()));
        assertTrue(vm().getCart().getValue().items.isEmpty());

        RadioGroup size = row(detail, LIST, 1).findViewById(R.id.fnb_modifier_groups);
        assertEquals("Large (+$1.50)", ((android.widget.RadioButton) size.findViewById(2)).getText().toString());
        // The test treats the size radio buttons' ids as option positions, so id 2 is the Large
        // option.
        size.findViewById(2).performClick();
        CheckBox aioli = row(detail, LIST, 4).findViewById(R.id.fnb_item_modifier_checkbox);
        aioli.performClick();
        CheckBox cheese = row(detail, LIST, 5).findViewById(R.id.fnb_item_modifier_checkbox);
        cheese.performClick();
        assertTrue(aioli.isChecked());
        // Ketchup and aioli already fill the limit of two, so the click on cheese leaves it
        // unchecked.
        assertFalse(cheese.isChecked());

        ((EditText) row(detail, LIST, 7).findViewById(R.id.fnb_modifier_comment_edittext)).setText("Extra crispy");
        row(detail, LIST, 9).findViewById(R.id.numeric_stepper_increment_button).performClick();
        // Two units at 6.75 each, which includes Large's 1.50, give 13.50; the same figure comes
        // back from the cart line's getTotalPriceAdjustment below.
        assertEquals("Add to order – $13.50", ((android.widget.Button) button).getText().toString());

        button.performClick();
        clock(1000);
        // An accepted add closes the detail overlay and makes the cart's checkout indicator
        // visible.
        assertEquals(null, overlay());
        FNBItem line = vm().getCart().getValue().items.get(0);
        assertEquals(2, line.quantity);
        assertEquals("Extra crispy", line.comments);
        assertEquals("13.50", line.getTotalPriceAdjustment().toPlainString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fnb_main_checkout_indicator).getVisibility());
    }

    @Test
    public void viewOnlyItemShowsPriceAndCallsToOrder() throws Exception {
        open("wine");
        View detail = openItem(tab(0), R.id.fnb_menu_item_list_view, 1);
        assertEquals("$12.00", text(detail, R.id.fnb_item_price));
        View button = detail.findViewById(R.id.fnb_item_description_checkout_button);
        assertEquals("Call to Order", ((android.widget.Button) button).getText().toString());
        button.performClick();
        // On a view-only menu the button starts a dial intent with a tel: URI instead of adding to
        // the cart.
        assertEquals("tel:555-0100", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void commentAndQuantityRowsTheMenuLeavesOutShowNothing() throws Exception {
        FNBMenu noComments = menu("grill");
        // Two cases are checked with the same rows: the grill menu with item-level comments turned
        // off, and the wine menu.
        noComments.disableItemLevelComments = true;
        for (FNBMenu menu : new FNBMenu[]{noComments, menu("wine")}) {
            ArrayList<Object> rows = new ArrayList<>(Arrays.asList("Comments", new AdapterViewType(FNBItemModifierAdapter.COMMENT, "x"),
                    "Quantity", new AdapterViewType(FNBItemModifierAdapter.QUANTITY)));
            FNBItemModifierAdapter adapter = new FNBItemModifierAdapter(Robo.app(), rows, menu, null);
            for (int i = 0; i < rows.size(); i++) {
                // Each row is created with the view type the adapter reports for it and then
                // bound, so binding the quantity row is also checked not to throw. Only the
                // comment row at index 1 is asserted to have no edit field.
                FNBItemModifierAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(Robo.app()), adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (i == 1) assertEquals(null, holder.itemView.findViewById(R.id.fnb_modifier_comment_edittext));
            }
        }
    }
}
