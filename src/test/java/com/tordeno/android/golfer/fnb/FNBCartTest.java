/*
 * Checks the food and beverage price arithmetic on models parsed from single-quoted JSON through
 * one shared Gson. The first test toggles modifier options on an item, compares its two BigDecimal
 * totals and checks that the copy constructor gives the copy its own options. The second fills an
 * FNBCart with a menu, two items, a tip rate and a group discount, checks each computed amount,
 * then recomputes after the tip is declined.
 */
package com.tordeno.android.golfer.fnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tordeno.android.golfer.fnb.models.FNBCart;
import com.tordeno.android.golfer.fnb.models.FNBGroupDiscounts;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBItemModifier;
import com.tordeno.android.golfer.fnb.models.FNBMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the cart's amounts rest on. */
@RunWith(RobolectricTestRunner.class)
public class FNBCartTest {
    static final Gson GSON = new Gson();

    static FNBItem item(String json) {
        return GSON.fromJson(json, FNBItem.class);
    }

    /**
     * A 20.0 base with a single-select group whose second option takes off 1.0 and a multi-select
     * group whose two add-ons both cost extra.
     */
    static final String STEAK = "{'itemId':1,'itemName':'Steak','price':20.0,'modifiers':["
            + "{'itemName':'Side','allowMultiSelect':false,'modifierOptions':[{'optionName':'Fries','priceAdjustment':0},{'optionName':'Salad','priceAdjustment':-1.0}]},"
            + "{'itemName':'Add','allowMultiSelect':true,'modifierOptions':[{'optionName':'Shrimp','priceAdjustment':6.5},{'optionName':'Butter','priceAdjustment':0.75}]}]}";

    @Test
    public void lineTotalsCountEveryAdjustmentAndTheLinePriceOnlyTheNonPositiveOnes() {
        FNBItem steak = item(STEAK);
        steak.quantity = 3;
        // In the single-select group, selecting index 1 after index 0 drops index 0; in the
        // multi-select group both toggled options stay selected.
        steak.modifiers.get(0).toggleSelectionOfOptionAtIndex(0);
        steak.modifiers.get(0).toggleSelectionOfOptionAtIndex(1);
        steak.modifiers.get(1).toggleSelectionOfOptionAtIndex(0);
        steak.modifiers.get(1).toggleSelectionOfOptionAtIndex(1);
        // single select keeps only Salad; (20 - 1 + 6.5 + 0.75) x 3
        assertEquals(Arrays.asList("Salad"), names(steak.modifiers.get(0)));
        assertEquals("78.75", steak.getTotalPriceAdjustment().toPlainString());
        // The price-with-quantity figure counts only the non-positive Salad adjustment: (20 - 1) x
        // 3 = 57.00, kept at scale two.
        assertEquals("57.00", steak.getPriceWithQuantityAdjustment().toPlainString());

        // Deselecting Shrimp in the copy must leave the original's Shrimp selected, and the copy's
        // one selected option must be the copy's own Butter instance, so options are not shared.
        FNBItem copy = new FNBItem(steak);
        copy.modifiers.get(1).toggleSelectionOfOptionAtIndex(0);
        assertTrue(steak.modifiers.get(1).modifierOptions.get(0).selected);
        assertSame(copy.modifiers.get(1).modifierOptions.get(1), copy.modifiers.get(1).getSelectedModifierOptions().get(0));
    }

    static ArrayList<String> names(FNBItemModifier modifier) {
        ArrayList<String> names = new ArrayList<>();
        modifier.getSelectedModifierOptions().forEach(o -> names.add(o.optionName));
        return names;
    }

    @Test
    public void cartAddsDiscountsServiceChargesTaxAndTip() {
        FNBCart cart = new FNBCart();
        // Tax of 10 percent, a first service charge of 4 percent, and a second charge of 50
        // percent that counts for nothing because its name is empty.
        cart.menu = GSON.fromJson("{'tax':10,'serviceChargeName':'Service','serviceChargePercentage':4,"
                + "'serviceChargeName2':'','serviceChargePercentage2':50,'tippingEnabled':true}", FNBMenu.class);
        cart.items.add(item("{'itemId':2,'price':12.5,'quantity':2}"));
        cart.items.add(item("{'itemId':3,'price':5.0}"));
        // The tip rate is a fraction, 0.18, not 18.
        cart.gratuityPercentage = new BigDecimal("0.18");
        // The amounts below are read straight after this call, so updating the group discounts
        // also recomputes the cart; 15 percent of 30.00 gives 4.50.
        cart.updateGroupDiscounts(new ArrayList<>(Arrays.asList(GSON.fromJson("{'groupName':'Staff','discount':15}", FNBGroupDiscounts.class))));
        // 30.00 - 4.50 + 1.20 (second charge has no name) = 26.70; tax 2.67; tip 18% of 30 = 5.40
        assertEquals(3, cart.itemCount());
        assertEquals("30.00", cart.subtotal.toPlainString());
        assertEquals("4.50", cart.discounts.get(0).calculatedDiscount.toPlainString());
        assertEquals("1.20", cart.serviceCharge1.toPlainString());
        assertEquals(0, cart.serviceCharge2.signum());
        // Tax is 10 percent of the discounted subtotal plus the service charge, 26.70, giving
        // 2.67; the tip of 5.40 is taken on the undiscounted 30.00.
        assertEquals("2.67", cart.tax.toPlainString());
        assertEquals("5.40", cart.gratuity.toPlainString());
        // The total is 26.70 + 2.67 + 5.40 = 34.77.
        assertEquals("34.77", cart.total.toPlainString());

        // Declining the tip while tipping stays enabled and recomputing zeroes the gratuity: 34.77
        // - 5.40 = 29.37.
        cart.declinedGratuity = true;
        cart.menu.tippingEnabled = true;
        cart.updateCartCalculations();
        assertEquals("29.37", cart.total.toPlainString());
        assertFalse(cart.gratuity.signum() != 0);
    }
}
