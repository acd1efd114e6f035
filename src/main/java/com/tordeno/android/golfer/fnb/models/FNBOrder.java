/*
 * Builds the request body from a cart: order-level amounts and choices are taken as they stand,
 * and each item is flattened into an OrderItem with its line total and only the modifiers that
 * have selections, listed by option name. Custom field answers are read from the menu's fields at
 * construction, and saveCustomFieldsEntries stores the non-empty ones in the preferences file
 * FNBMenu.loadCustomFieldsEntries reads.
 */
package com.tordeno.android.golfer.fnb.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The body of an order sent to the server, taken from the cart.
 */
public class FNBOrder {
    public String menuId;
    public ArrayList<OrderItem> items = new ArrayList<>();
    public String comments;
    public String deliverySelection;
    public String deliveryDaySelection;
    public String deliveryTimeSelection;
    public BigDecimal subtotal;
    public ArrayList<FNBGroupDiscounts> discounts;
    public BigDecimal serviceCharge1;
    public BigDecimal serviceCharge2;
    public BigDecimal tax;
    public BigDecimal gratuityPercentage;
    public BigDecimal gratuity;
    public BigDecimal total;
    public ArrayList<CustomFieldEntry> customFields = new ArrayList<>();

    /**
     * cart.menu must not be null. Amounts are copied as last computed, with no recalculation here,
     * so updateCartCalculations should have run after the last change to the cart.
     */
    public FNBOrder(FNBCart cart) {
        menuId = cart.menu.menuId;
        for (FNBItem item : cart.items) items.add(new OrderItem(item));
        comments = cart.comments;
        deliverySelection = cart.deliverySelection;
        deliveryDaySelection = cart.deliveryDaySelection;
        deliveryTimeSelection = cart.deliveryTimeSelection;
        subtotal = cart.subtotal;
        // The same list object as the cart's, with each calculatedDiscount as the cart last set
        // it.
        discounts = cart.discounts;
        serviceCharge1 = cart.serviceCharge1;
        serviceCharge2 = cart.serviceCharge2;
        tax = cart.tax;
        gratuityPercentage = cart.gratuityPercentage;
        gratuity = cart.gratuity;
        total = cart.total;
        if (cart.menu.customFields != null) {
            // Answers are read now; changing a field's value later does not change this entry.
            for (FNBMenuCustomField field : cart.menu.customFields) customFields.add(new CustomFieldEntry(field));
        }
    }

    /**
     * Keeps the custom field answers so the next order from this menu starts with them (see
     * FNBMenu.loadCustomFieldsEntries).
     */
    public void saveCustomFieldsEntries(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit();
        for (CustomFieldEntry entry : customFields) {
            // Null or empty answers are skipped, so any earlier saved answer for that field stays
            // in place.
            if (entry.value != null && entry.value.length() > 0) editor.putString(FNBMenu.customFieldKey(menuId, entry.name), entry.value);
        }
        // apply queues the write and returns without waiting for it.
        editor.apply();
    }

    public static class OrderItem {
        public int itemId;
        public String itemName;
        public int quantity;
        public double price;
        public BigDecimal lineTotal;
        public String comments;
        public ArrayList<OrderItemModifier> modifiers = new ArrayList<>();

        OrderItem(FNBItem item) {
            itemId = item.itemId;
            itemName = item.itemName;
            quantity = item.quantity;
            price = item.price;
            // Includes every selected adjustment: price 10.00 with +2.00 and -1.00 selected and
            // quantity 2 gives (10.00 + 2.00 - 1.00) x 2 = 22.00.
            lineTotal = item.getTotalPriceAdjustment();
            comments = item.comments;
            if (item.modifiers != null) {
                for (FNBItemModifier modifier : item.modifiers) {
                    // Modifiers with nothing selected are left out of the body.
                    if (modifier.getSelectedModifierOptions().size() > 0) modifiers.add(new OrderItemModifier(modifier));
                }
            }
        }
    }

    public static class OrderItemModifier {
        public String name;
        public ArrayList<String> selections = new ArrayList<>();

        OrderItemModifier(FNBItemModifier modifier) {
            name = modifier.itemName;
            // Only the names go out; option prices are already in lineTotal.
            for (FNBItemModifierOption option : modifier.getSelectedModifierOptions()) selections.add(option.optionName);
        }
    }

    public static class CustomFieldEntry {
        public String name;
        public String value;

        CustomFieldEntry(FNBMenuCustomField field) {
            name = field.name;
            value = field.value;
        }
    }
}
