/*
 * One option of a modifier, with its per-unit price change and selected flag; the copy constructor
 * duplicates every field for the modifier's deep copy.
 */
package com.tordeno.android.golfer.fnb.models;

public class FNBItemModifierOption {
    public String optionName;
    public double priceAdjustment;
    public boolean selected;

    // set on the client while building the item detail list
    public int modifierPosition;
    public boolean isLastOption;

    public FNBItemModifierOption() { }

    public FNBItemModifierOption(FNBItemModifierOption other) {
        optionName = other.optionName;
        priceAdjustment = other.priceAdjustment;
        selected = other.selected;
        modifierPosition = other.modifierPosition;
        isLastOption = other.isLastOption;
    }
}
