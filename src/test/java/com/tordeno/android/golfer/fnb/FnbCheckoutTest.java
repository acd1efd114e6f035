/*
 * Drives the food-and-beverage checkout screen from a filled cart to a stored order, using a
 * Robolectric-run menu activity and the stub server's data. The checkout helper is the shared
 * entry point. It opens a menu, accepts the menu's prompt dialog when there is one, and copies
 * each requested item into the view model's cart. It then clicks the cart and returns the checkout
 * overlay's view once that view exists. The small helpers then select option rows and press the
 * send button, and the tests follow the validation prompts one press at a time. Other tests cover
 * a failed checkout-info request, a rejected send, activity recreation, tip selection state,
 * custom-field rebinding and a recreated quantity stepper.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.NumericStepperDialogFragment;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.golfer.fnb.activities.FNBMainActivity;
import com.tordeno.android.golfer.fnb.activities.FNBOrderCompleteActivity;
import com.tordeno.android.golfer.fnb.activities.FNBSelectMenuActivity;
import com.tordeno.android.golfer.fnb.adapter.FNBMenuCustomFieldsAdaptor;
import com.tordeno.android.golfer.fnb.fragments.FNBCheckoutFragment;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.models.FNBMenuCustomField;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The inherited activity, server and controllers fields carry state between the helpers and the
 * test bodies; the tests reassign activity when the screen is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class FnbCheckoutTest extends FnbBase {

    /** Opens the menu, puts the named items in the cart (quantity, then the options to select) and checks out. */
    View checkout(String menuId, Object[]... lines) throws Exception {
        open(menuId);
        FNBMenu menu = menu(menuId);
        // Menus with a detail prompt message show a dialog first, and it is accepted before the
        // cart is used; menus without one go straight on.
        if (menu.menuDetailPromptMessage != null) press(dialog(), DialogInterface.BUTTON_POSITIVE);
        for (Object[] line : lines) {
            // The first search hit for the name is used, so a name must match at least one item or
            // get(0) throws.
            FNBItem item = menu.searchItems((String) line[0], true).get(0);
            item.quantity = (Integer) line[1];
            // Entries from index 2 on are option positions toggled in the item's second modifier
            // group; for example, {"Club Burger", 1, 1} orders one burger and toggles option 1 of
            // that group.
            for (int i = 2; i < line.length; i++) item.modifiers.get(1).toggleSelectionOfOptionAtIndex((Integer) line[i]);
            vm().addItemToCart(new FNBItem(item));
        }
        activity.findViewById(R.id.fnb_main_cart_container).performClick();
        // Clicking the cart first fetches the checkout info (the failing-request test below blocks
        // exactly that call), so the wait is up to 5000 ms for the checkout fragment and its view.
        Robo.idleUntil(() -> overlay() instanceof FNBCheckoutFragment && overlay().getView() != null, 5000);
        clock(1000);
        return overlay().getView();
    }

    static String amount(View checkout, int id) {
        return text(checkout, id);
    }

    /**
     * Selects an option by clicking the row at the given adapter position, then advances 100 ms so
     * the selection is applied before the next read.
     */
    static void chip(View checkout, int listId, int position) throws Exception {
        row(checkout, listId, position).performClick();
        clock(100);
    }

    /**
     * Each press either raises one validation dialog or, once every check passes, sends the order,
     * so tests call this repeatedly and read the dialog in between.
     */
    static void send(View checkout) {
        checkout.findViewById(R.id.fnb_checkout_button).performClick();
        clock(100);
    }

    @Test
    public void totalsTipsQuantityDeliveryAndCustomFields() throws Exception {
        // The burger gets option 1 of its second group; the row checks below show that this is a
        // 12.50 base plus a 2.00 option, which is where the 14.50 comes from.
        View checkout = checkout("grill", new Object[]{"Club Burger", 1, 1}, new Object[]{"Iced Tea", 2}, new Object[]{"Lemonade", 1});
        // 14.50 + 6.00 + 3.50 = 24.00; -10% = 2.40; service 5% = 1.20; tax 8.25% of 22.80 = 1.88; tip 15% = 3.60
        assertEquals("$24.00", amount(checkout, R.id.fnb_checkout_subtotal_amount_tv));
        // The group discount's label and amount are read as the first child of their containers,
        // since those rows have no fixed ids.
        assertEquals("Board Members discount (10%)", ((TextView) ((LinearLayout) checkout.findViewById(R.id.fnb_checkout_group_name_container)).getChildAt(0)).getText().toString());
        assertEquals("-$2.40", ((TextView) ((LinearLayout) checkout.findViewById(R.id.fnb_checkout_group_discount_container)).getChildAt(0)).getText().toString());
        assertEquals("$1.20", amount(checkout, R.id.fnb_checkout_service_charge_1_amount_tv));
        assertEquals("Tax (8.25%)", text(checkout, R.id.fnb_checkout_tax_tx));
        assertEquals("$1.88", amount(checkout, R.id.fnb_checkout_tax_amount_tv));
        assertEquals("$3.60", amount(checkout, R.id.fnb_checkout_gratuity_amount_tv));
        // 24.00 - 2.40 + 1.20 + 1.88 + 3.60 = 28.28. The tip is taken on the undiscounted
        // subtotal, while tax is taken after the discount and service charge.
        assertEquals("$28.28", amount(checkout, R.id.fnb_checkout_total_amount_tv));
        View burger = row(checkout, R.id.fnb_checkout_item_recyclerview, 0);
        assertEquals("$12.50", text(burger, R.id.fnb_checkout_item_price));
        assertEquals("+ $2.00", text(burger, R.id.fnb_checkout_modifier_item_price));

        // Swipe Lemonade away, then Iced Tea to 3: subtotal 23.50, 20% tip = 4.70
        RecyclerView lines = checkout.findViewById(R.id.fnb_checkout_item_recyclerview);
        // ItemTouchHelper keeps its callback in the private field mCallback and attaches itself as
        // item decoration 0, so reflection lets the test fire onSwiped on position 2 (Lemonade)
        // without a real gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(lines.getItemDecorationAt(0))).onSwiped(lines.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        // A swipe only asks for confirmation; the line is removed after the positive button is
        // pressed.
        assertEquals("Are you sure you want to remove Lemonade?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // With Lemonade gone, Iced Tea is at position 1. Tapping it shows a list dialog whose
        // first entry opens the quantity stepper, which is tagged "quantityDialog" in the
        // overlay's child fragment manager.
        row(checkout, R.id.fnb_checkout_item_recyclerview, 1).performClick();
        shadowOf(dialog()).clickOnItem(0);
        clock(500);
        DialogFragment stepper = (DialogFragment) overlay().getChildFragmentManager().findFragmentByTag("quantityDialog");
        // One increment takes Iced Tea from 2 to 3, and the positive button confirms; the lookup
        // that follows shows the stepper has been dismissed.
        stepper.getView().findViewById(R.id.numeric_stepper_increment_button).performClick();
        stepper.getView().findViewById(R.id.ns_dialog_positive_button).performClick();
        clock(500);
        assertEquals(null, overlay().getChildFragmentManager().findFragmentByTag("quantityDialog"));
        // Iced Tea costs 6.00 for two, so 3.00 each, and the subtotal becomes 14.50 + 3 × 3.00 =
        // 23.50; chip position 4 is the 20% option.
        chip(checkout, R.id.fnb_checkout_gratuity_recyclerview, 4);
        assertEquals("$23.50", amount(checkout, R.id.fnb_checkout_subtotal_amount_tv));
        assertEquals("$4.70", amount(checkout, R.id.fnb_checkout_gratuity_amount_tv));

        // a custom tip of $5.00 typed as cents
        chip(checkout, R.id.fnb_checkout_gratuity_recyclerview, 1);
        // Gratuity position 1 does not set a percentage; it opens the dialog tagged
        // "customTipDialog".
        DialogFragment tip = (DialogFragment) overlay().getChildFragmentManager().findFragmentByTag("customTipDialog");
        ((EditText) tip.getView().findViewById(R.id.custom_tip_edit_text)).setText("500");
        // The preview label updates from the typed digits before OK is pressed.
        assertEquals("$5.00", text(tip.getView(), R.id.custom_tip_textview));
        tip.getView().findViewById(R.id.custom_tip_ok).performClick();
        clock(500);
        // A custom amount replaces the percentage, so the tip stays 5.00 no matter what the
        // subtotal is.
        assertEquals("$5.00", amount(checkout, R.id.fnb_checkout_gratuity_amount_tv));

        // Required choices are reported one per press, in a fixed order: the delivery option, then
        // the ready time.
        send(checkout);
        assertEquals("Please make a selection under 'Pickup or Delivery (Required)' before sending your order.", message(dialog()));
        // Delivery option 1 is "Deliver to my Table" and ready time 1 is "12:30 PM", as the stored
        // order confirms below.
        chip(checkout, R.id.fnb_checkout_delivery_option_recyclerview, 1);
        send(checkout);
        assertEquals("Please make a selection under 'Ready Time' before sending your order.", message(dialog()));
        chip(checkout, R.id.fnb_checkout_delivery_time_recyclerview, 1);
        ((EditText) checkout.findViewById(R.id.fnb_checkout_comment_edit_text).findViewById(R.id.fnb_modifier_comment_edittext)).setText("Ring the bell");

        // After the choices, the first press only shows a where-to-find-you message and leaves the
        // button reading "Send Order". The next unchanged press moves on to the required Table
        // Number field, so that message does not block a second time.
        send(checkout);
        assertEquals("Tell us where to find you.", message(dialog()));
        assertEquals("Send Order", ((TextView) checkout.findViewById(R.id.fnb_checkout_button)).getText().toString());
        send(checkout);
        assertTrue(message(dialog()).startsWith("The Table Number field is required."));
        ((EditText) row(checkout, R.id.fnb_checkout_item_recyclerview, 0).findViewById(R.id.custom_field_entry_value_text_field)).setText("12");
        // With the Table Number filled, this press sends the order, and success finishes the menu
        // activity within 5000 ms.
        send(checkout);
        Robo.idleUntil(() -> activity.isFinishing(), 5000);

        // Orders are stored under the golfer id and menu id, the same pair that appears in the
        // checkout-info path. This order is at index 1, and it is copied inside Robo.read before
        // the fields are checked.
        JsonObject order = Robo.read(() -> server.data("fnb").getAsJsonObject("orders").getAsJsonArray("1001/grill").get(1).getAsJsonObject().deepCopy());
        assertEquals("Deliver to my Table", order.get("deliverySelection").getAsString());
        assertEquals("12:30 PM", order.get("deliveryTimeSelection").getAsString());
        assertEquals("Ring the bell", order.get("comments").getAsString());
        assertEquals("12", order.getAsJsonArray("customFields").get(0).getAsJsonObject().get("value").getAsString());
        // 23.50 - 2.35 + 1.18 = 22.33; tax 1.84; tip 5.00
        assertEquals("29.17", order.get("total").getAsString());
        // The entered custom-field value is kept in the "mypreferences" file under a key built
        // from the menu id and the field name.
        assertEquals("12", Robo.app().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).getString("fnb_custom_field_grill_Table Number", null));
    }

    @Test
    public void sentOrderShowsCompleteScreenAndAppearsUnderPrevious() throws Exception {
        // The halfway menu has no tip list and asks for a pickup day and a pickup time instead of
        // a delivery option.
        View checkout = checkout("halfway", new Object[]{"Hot Dog", 2});
        assertEquals(View.GONE, checkout.findViewById(R.id.fnb_checkout_gratuity_recyclerview).getVisibility());
        send(checkout);
        assertEquals("Please make a selection under 'Pickup Day' before sending your order.", message(dialog()));
        chip(checkout, R.id.fnb_checkout_delivery_day_recyclerview, 0);
        send(checkout);
        assertEquals("Please make a selection under 'Pickup Time' before sending your order.", message(dialog()));
        chip(checkout, R.id.fnb_checkout_delivery_time_recyclerview, 1);
        send(checkout);
        Robo.idleUntil(() -> activity.isFinishing(), 5000);
        // Besides finishing, a sent order sets RESULT_OK on the menu activity.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Robolectric records the completion screen's intent without starting it, so the test
        // builds that activity from the intent itself.
        Intent complete = shadowOf(activity).getNextStartedActivity();
        controllers.add(Robolectric.buildActivity(FNBOrderCompleteActivity.class, complete).setup());
        View screen = controllers.get(controllers.size() - 1).get() instanceof FNBOrderCompleteActivity
                ? ((FNBOrderCompleteActivity) controllers.get(controllers.size() - 1).get()).getWindow().getDecorView() : null;
        assertEquals("Thank you! Your order has been sent to Halfway House.", text(screen, R.id.fnb_order_complete_message));

        // Reopening the menu reloads the previous orders. Row 1, below the order's header row, is
        // the two hot dogs just sent.
        open("halfway");
        Fragment previous = tab(2);
        View line = row(previous.getView(), R.id.fnb_menu_item_list_view, 1);
        assertEquals("Hot Dog", text(line, R.id.fnb_menu_item_name));
        assertEquals("$10.00", text(line, R.id.fnb_menu_item_price));
    }

    @Test
    public void rejectedOrderStaysOnCheckoutWithAToast() throws Exception {
        View checkout = checkout("halfway", new Object[]{"Coffee", 1});
        // The server's copy of the second menu is marked viewOnly after the checkout is already
        // open; the test relies on this to make the send fail.
        server.data("fnb").getAsJsonArray("menus").get(1).getAsJsonObject().addProperty("viewOnly", true);
        chip(checkout, R.id.fnb_checkout_delivery_day_recyclerview, 0);
        chip(checkout, R.id.fnb_checkout_delivery_time_recyclerview, 0);
        send(checkout);
        Robo.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Sorry, something went wrong when attempting to send your order", ShadowToast.getTextOfLatestToast());
        // A rejected send shows a toast and leaves the activity open, so the golfer stays on the
        // checkout.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyBannerFailedCheckoutInfoAndRecreatedCheckout() throws Exception {
        // An empty banner URL must not stop the picker from listing the menu's name.
        server.data("fnb").getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("bannerUrl", "");
        controllers.add(Robolectric.buildActivity(FNBSelectMenuActivity.class, new Intent(Robo.app(), FNBSelectMenuActivity.class)).setup());
        View picker = ((FNBSelectMenuActivity) controllers.get(0).get()).getWindow().getDecorView();
        assertEquals("The Grill", text(row(picker, R.id.fnb_select_menu_recyclerview, 0), R.id.fnb_select_menu_name));
        open("grill");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        vm().addItemToCart(menu("grill").searchItems("Iced Tea", true).get(0));

        // an error status for the checkout info is told and opens no checkout
        server.failing.put("GET golfers/1001/menus/grill/checkoutInfo", 500);
        activity.findViewById(R.id.fnb_main_cart_container).performClick();
        Robo.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Sorry, something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(null, overlay());

        // the checkout the server answers for keeps its ready times when the screen turns
        server.failing.clear();
        activity.findViewById(R.id.fnb_main_cart_container).performClick();
        Robo.idleUntil(() -> overlay() instanceof FNBCheckoutFragment && overlay().getView() != null, 5000);
        // The picker was added to controllers first, so index 1 is the menu activity. The field is
        // reassigned because recreate returns a new instance, and the helpers read activity.
        activity = (FNBMainActivity) controllers.get(1).recreate().get();
        clock(1000);
        // After recreation, the ready-time list still holds the server's times, so "12:30 PM" is
        // still at position 1.
        assertEquals("12:30 PM", text(row(overlay().getView(), R.id.fnb_checkout_delivery_time_recyclerview, 1), R.id.fnb_checkout_option_text));
    }

    @Test
    public void declinedTipOutlastsACancelledCustomTipAndAFreeOrderTakesOne() throws Exception {
        // This sets the price of the item at index 0 of category 2 to 0. The test names the Iced
        // Tea it then orders a free order, so its subtotal is zero.
        server.data("fnb").getAsJsonArray("menus").get(0).getAsJsonObject().getAsJsonArray("categories").get(2).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject().addProperty("price", 0);
        View checkout = checkout("grill", new Object[]{"Iced Tea", 1});
        // Position 0 is the declining choice. The test then opens the custom tip dialog and
        // cancels it, and position 0 must still be selected afterwards.
        chip(checkout, R.id.fnb_checkout_gratuity_recyclerview, 0);
        chip(checkout, R.id.fnb_checkout_gratuity_recyclerview, 1);
        DialogFragment tip = (DialogFragment) overlay().getChildFragmentManager().findFragmentByTag("customTipDialog");
        tip.getView().findViewById(R.id.custom_tip_cancel).performClick();
        clock(500);
        assertTrue(row(checkout, R.id.fnb_checkout_gratuity_recyclerview, 0).isSelected());

        chip(checkout, R.id.fnb_checkout_gratuity_recyclerview, 1);
        tip = (DialogFragment) overlay().getChildFragmentManager().findFragmentByTag("customTipDialog");
        ((EditText) tip.getView().findViewById(R.id.custom_tip_edit_text)).setText("500");
        tip.getView().findViewById(R.id.custom_tip_ok).performClick();
        clock(500);
        // Confirming a custom tip selects position 1, yet on a zero subtotal the tip shown is
        // $0.00 rather than the 5.00 typed.
        assertTrue(row(checkout, R.id.fnb_checkout_gratuity_recyclerview, 1).isSelected());
        assertEquals("$0.00", amount(checkout, R.id.fnb_checkout_gratuity_amount_tv));
    }

    @Test
    public void customFieldRowBoundToAnotherFieldWritesOnlyThatField() {
        ArrayList<FNBMenuCustomField> fields = new ArrayList<>();
        for (String name : new String[]{"Table Number", "Name on Order"}) {
            fields.add(new FNBMenuCustomField());
            fields.get(fields.size() - 1).name = name;
        }
        FNBMenuCustomFieldsAdaptor adaptor = new FNBMenuCustomFieldsAdaptor(Robo.app(), fields);
        FNBMenuCustomFieldsAdaptor.ViewHolder holder = adaptor.createViewHolder(new FrameLayout(Robo.app()), 0);
        // A single holder is bound to field 0 and then rebound to field 1. Text entered afterwards
        // must reach only the field of the latest binding, leaving field 0's value null.
        adaptor.bindViewHolder(holder, 0);
        adaptor.bindViewHolder(holder, 1);
        holder.valueTextField.setText("Ann");
        assertEquals(null, fields.get(0).value);
        assertEquals("Ann", fields.get(1).value);
    }

    @Test
    public void quantityDialogRecreatedWithoutItsCallerCloses() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        controllers.add(host);
        NumericStepperDialogFragment stepper = new NumericStepperDialogFragment();
        // The dialog is set up only through this call before show; the recreation below brings it
        // back without that setup.
        stepper.setupDialog("Iced Tea", "Quantity", 2, 0, null);
        stepper.show(host.get().getSupportFragmentManager(), "quantityDialog");
        clock(500);
        assertTrue(stepper.getDialog().isShowing());
        host.recreate();                                                // a rotation: setupDialog does not run again
        clock(500);
        // A stepper that comes back without its setup must remove itself instead of staying on
        // screen.
        assertEquals(null, host.get().getSupportFragmentManager().findFragmentByTag("quantityDialog"));
    }
}
