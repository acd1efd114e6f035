/*
 * Robolectric tests that open the cart from the home-menu entry "Halfway House Order" and drive it
 * by removing a row, choosing an order option, typing a tip and tapping send. They check the
 * footer texts and the order the stub share server recorded. start, fromHomeMenu and server are
 * inherited from FormsTestSupport, and the dollar figures follow from the server's cart data.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordeno.android.stubserver.ShareApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The food and beverage cart: totals, removing items, order options, tip, and sending the order. */
@RunWith(RobolectricTestRunner.class)
public class FBShoppingCartActivityTest extends FormsTestSupport {

    /**
     * A ListView builds child views only when laid out, so the list is measured and laid out tall
     * enough for every row before the lookup; an EditText yields its hint.
     */
    private static String text(Activity cart, int id) {
        ListView list = cart.findViewById(R.id.fbshopping_cart_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View view = list.findViewById(id);
        return view instanceof EditText ? ((EditText) view).getHint().toString() : ((TextView) view).getText().toString();
    }

    /**
     * Types into the gratuity field inside the list footer; callers then read the total to see the
     * effect.
     */
    private static void tip(Activity cart, String amount) {
        ((EditText) cart.findViewById(R.id.fbshopping_cart_listview).findViewById(R.id.fbshopping_cart_footer_gratuity)).setText(amount);
    }

    @Test
    public void removeAnItemChooseAnOptionTipAndSendTheOrder() throws Exception {
        FBShoppingCartActivity cart = start(FBShoppingCartActivity.class, fromHomeMenu("Halfway House Order"));
        // Called only for its layout side effect, so that the rows and buttons exist before being
        // clicked.
        text(cart, R.id.fbshopping_cart_footer_total);
        ListView list = cart.findViewById(R.id.fbshopping_cart_listview);
        // The subtotal falls from 21.00 to 17.50, so the removed line was worth 3.50.
        list.findViewWithTag("2").performClick();                                   // the iced tea
        assertEquals("Subtotal: $17.50", text(cart, R.id.fbshopping_cart_footer_subtotal));
        list.findViewById(R.id.options_choice).performClick();
        // The second choice is the one the order later carries as "Deliver to the tee".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tip(cart, "4");
        shadowOf(cart).clickMenuItem(R.id.fbshopping_cart_send);

        // Sending is asynchronous, so the test waits up to 5 seconds for the cart to finish.
        Robo.idleUntil(cart::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        assertEquals("Your order is on its way!", ShadowToast.getTextOfLatestToast());
        JsonObject order = ShareApi.current.orders.get(0).getAsJsonObject().getAsJsonObject("order");
        assertEquals(2, order.getAsJsonArray("items").size());
        assertEquals("302", order.getAsJsonArray("items").get(1).getAsJsonObject().get("client_menu_item_id").getAsString());
        assertEquals(4, order.get("gratuity").getAsDouble(), 0.001);
        // The service charge is 10% of the subtotal: 17.50 gives 1.75.
        assertEquals(1.75, order.get("service").getAsDouble(), 0.001);
        // Tax is 8% of subtotal, service charge and cart fee, not of the tip: (17.50 + 1.75 +
        // 2.00) × 0.08 = 1.70.
        assertEquals((17.5 + 1.75 + 2) * 0.08, order.get("tax").getAsDouble(), 0.001);
        assertEquals("Deliver to the tee", order.get("order_options").getAsString());
        assertEquals("halfway", order.get("destination").getAsString());
    }

    @Test
    public void totalsCountTaxServiceChargesAndTheTip() throws Exception {
        FBShoppingCartActivity cart = start(FBShoppingCartActivity.class, fromHomeMenu("Halfway House Order"));
        assertEquals("Subtotal: $21.00", text(cart, R.id.fbshopping_cart_footer_subtotal));
        assertEquals("Service charge: $2.10", text(cart, R.id.fbshopping_cart_service_charge));
        assertEquals("Cart fee: $2.00", text(cart, R.id.fbshopping_cart_service_charge_2));
        // (21.00 + 2.10 + 2.00) × 0.08 = 2.008, shown as 2.01.
        assertEquals("Tax: $2.01", text(cart, R.id.fbshopping_cart_footer_tax));
        assertEquals("Optional Gratuity", text(cart, R.id.fbshopping_cart_footer_gratuity));
        // 21.00 + 2.10 + 2.00 + 2.01 = 27.11.
        assertEquals("Total: $27.11", text(cart, R.id.fbshopping_cart_footer_total));
        tip(cart, "5");
        // A 5.00 tip adds exactly 5.00, because tax is unaffected.
        assertEquals("Total: $32.11", text(cart, R.id.fbshopping_cart_footer_total));

        // no service charge: the tip defaults to 20%
        Intent plain = new Intent(cart.getIntent()).putExtra("service_charge_type", "none").putExtra("service_charge_type_2", "none");
        FBShoppingCartActivity noCharge = start(FBShoppingCartActivity.class, plain);
        assertEquals("Defaults to 20% - $4.20", text(noCharge, R.id.fbshopping_cart_footer_gratuity));
        // 21.00 + 1.68 tax + 4.20 default tip = 26.88.
        assertEquals("Total: $26.88", text(noCharge, R.id.fbshopping_cart_footer_total));
    }

    @Test
    public void anOrderTheServerRefusesSaysSo() throws Exception {
        // With orders closed, the server refuses the order.
        server.data("share").addProperty("orders_open", false);
        FBShoppingCartActivity cart = start(FBShoppingCartActivity.class, fromHomeMenu("Halfway House Order"));
        text(cart, R.id.fbshopping_cart_footer_total);
        cart.findViewById(R.id.options_choice).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(cart).clickMenuItem(R.id.fbshopping_cart_send);
        Robo.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Sorry, your order could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
        // The cart stays open so the order can be sent again.
        assertFalse(cart.isFinishing());
    }

    @Test
    public void hiddenPricesSendNoTipAndMissingChargeTypeOrOptionsCountAsNone() throws Exception {
        Intent halfway = fromHomeMenu("Halfway House Order");
        Intent hidden = new Intent(halfway).putExtra("hide_prices", true).putExtra("service_charge_type", "none")
                .putExtra("service_charge_type_2", "none").putExtra("order_options_required", false);
        FBShoppingCartActivity cart = start(FBShoppingCartActivity.class, hidden);
        shadowOf(cart).clickMenuItem(R.id.fbshopping_cart_send);
        Robo.idleUntil(cart::isFinishing, 5000);
        JsonObject order = ShareApi.current.orders.get(0).getAsJsonObject().getAsJsonObject("order");
        assertEquals(0, order.get("gratuity").getAsDouble(), 0.001);     // the tip field was hidden

        Intent plain = new Intent(halfway);
        // Removing the extras, unlike setting "none", exercises the missing-value path.
        plain.removeExtra("service_charge_type_2");
        plain.removeExtra("order_options");
        FBShoppingCartActivity noExtras = start(FBShoppingCartActivity.class, plain);
        // The service charge remains: 21.00 + 2.10 = 23.10, tax 1.848 rounds to 1.85, total 24.95,
        // with no cart fee and no default tip.
        assertEquals("Total: $24.95", text(noExtras, R.id.fbshopping_cart_footer_total));
    }
}
