/*
 * Plain data for one past order: each item carries its name, price text, special instructions,
 * image URL and pixel size, and its modifiers, each listing only the names of the options chosen.
 */
package com.tordeno.android.golfer.fnb.models;

import java.util.ArrayList;

/**
 * An order the member sent earlier, as the server reports it.
 */
public class FNBHistoricalOrder {
    public String placedAtFormatted;
    public ArrayList<FNBHistoricalOrderItem> items = new ArrayList<>();

    public FNBHistoricalOrder() { }

    public static class FNBHistoricalOrderItem {
        public String name;
        // a plain decimal such as "12.50"
        public String price;
        public String specialInstructions;
        public String itemImageUrl;
        public int itemImageWidthPixels;
        public int itemImageHeightPixels;
        public ArrayList<FNBHistoricalOrderItemModifier> options = new ArrayList<>();

        public boolean isLastOption;

        public FNBHistoricalOrderItem() { }
    }

    /**
     * One modifier of a past item, by name, with the chosen option names only; no prices are
     * carried here.
     */
    public static class FNBHistoricalOrderItemModifier {
        public String name;
        public ArrayList<String> selections = new ArrayList<>();

        public FNBHistoricalOrderItemModifier() { }
    }
}
