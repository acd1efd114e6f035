package com.tordeno.android.golfer.fnb.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A menu item; in the cart it also carries the member's selections, comments and quantity. It
 * travels in bundles as its JSON text.
 */
public class FNBItem implements Parcelable {
    public int itemId;
    public String itemName;
    public String itemDescription;
    public String itemImageUrl;
    public int itemImageWidthPixels;
    public int itemImageHeightPixels;
    public double price;
    public boolean isFavorite;
    public String comments;
    public int quantity = 1;
    public ArrayList<FNBItemModifier> modifiers;

    public boolean isLastItem;

    public FNBItem() { }

    /**
     * A deep copy: modifiers and options are new objects, with their selections carried over.
     */
    public FNBItem(FNBItem other) {
        itemId = other.itemId;
        itemName = other.itemName;
        itemDescription = other.itemDescription;
        itemImageUrl = other.itemImageUrl;
        itemImageWidthPixels = other.itemImageWidthPixels;
        itemImageHeightPixels = other.itemImageHeightPixels;
        price = other.price;
        isFavorite = other.isFavorite;
        comments = other.comments;
        quantity = other.quantity;
        isLastItem = other.isLastItem;
        if (other.modifiers != null) {
            modifiers = new ArrayList<>();
            for (FNBItemModifier modifier : other.modifiers) modifiers.add(new FNBItemModifier(modifier));
        }
    }

    /**
     * (price + every selected option's adjustment) x quantity.
     */
    public BigDecimal getTotalPriceAdjustment() {
        return unitPrice(true).multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The checkout line's price: (price + the selected adjustments that are not positive) x
     * quantity. The positive ones are listed below the line with their own amounts.
     */
    public BigDecimal getPriceWithQuantityAdjustment() {
        return unitPrice(false).multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
    }

    private BigDecimal unitPrice(boolean withPositiveAdjustments) {
        BigDecimal unit = BigDecimal.valueOf(price);
        if (modifiers != null) {
            for (FNBItemModifier modifier : modifiers) {
                for (FNBItemModifierOption option : modifier.getSelectedModifierOptions()) {
                    if (withPositiveAdjustments || option.priceAdjustment <= 0) {
                        unit = unit.add(BigDecimal.valueOf(option.priceAdjustment));
                    }
                }
            }
        }
        return unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FNBItem> CREATOR = new Creator<FNBItem>() {
        @Override
        public FNBItem createFromParcel(Parcel in) {
            // selectedModifierOptions come back as separate objects; the copy joins them again
            return new FNBItem(new Gson().fromJson(in.readString(), FNBItem.class));
        }

        @Override
        public FNBItem[] newArray(int size) {
            return new FNBItem[size];
        }
    };
}
