/*
 * Holds a menu as Gson reads it and gives the cart null-safe getters such as tax, tipping and
 * receival mode. searchItems walks every category for name matches and returns copies; the
 * currency formatter comes from currencyLocale. Custom field answers are read back from the
 * preferences file FNBOrder writes, using the key customFieldKey builds. Parcel support writes the
 * whole menu, categories included, as one Gson string and reads it back into new objects.
 */
package com.tordeno.android.golfer.fnb.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A food and beverage menu as the server sends it, with its categories and items embedded, and the
 * rules for ordering from it. It travels in intents and bundles as its JSON text.
 */
public class FNBMenu implements Parcelable {

    /**
     * A null or missing mode is read as OFF by getOrderReceivalOptionsMode.
     */
    public enum OrderReceivalOptionsMode { OFF, AUTO, MANUAL }

    public String menuId;
    public String menuName;
    public String bannerUrl;
    public boolean viewOnly;
    public boolean available;
    // display text, e.g. "9:00 PM"
    public String openDateTime;
    public String closeDateTime;
    public String contactPhoneNumber;

    public String menuDetailPromptTitle;
    public String menuDetailPromptMessage;
    public int menuDetailPromptSnoozeCount;

    public boolean hidePrices;
    public boolean disableItemLevelComments;
    public boolean disableOrderLevelComments;
    // e.g. "en_US"
    public String currencyLocale;
    // percent, e.g. 8.25
    public BigDecimal tax;
    public String serviceChargeName;
    public BigDecimal serviceChargePercentage;
    public String serviceChargeName2;
    public BigDecimal serviceChargePercentage2;

    public boolean tippingEnabled;
    public String customGratuityMessage;
    // percent, e.g. "15"
    public ArrayList<String> customGratuityPercentages = new ArrayList<>();
    // index into customGratuityPercentages
    public Integer customGratuityPercentageDefault;

    public String deliveryOptionsTitle;
    public boolean deliveryOptionSelectionRequired;
    public ArrayList<String> deliveryOptions;

    public OrderReceivalOptionsMode orderReceivalOptionsMode;
    public String orderReceivalAutoTitle;
    public boolean orderReceivalAutoTimeRequired;
    public String orderReceivalManualDayTitle;
    public boolean orderReceivalManualDayRequired;
    public ArrayList<String> orderReceivalManualDayOptions;
    public String orderReceivalManualTimeTitle;
    public boolean orderReceivalManualTimeRequired;
    public ArrayList<String> orderReceivalManualTimeOptions;

    public String customFieldsMessage;
    public ArrayList<FNBMenuCustomField> customFields;

    public ArrayList<FNBCategory> categories = new ArrayList<>();

    public FNBMenu() { }

    public boolean hasValidPhoneNumber() {
        // Null gives false; spaces are removed before the platform's global-number check.
        return contactPhoneNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(contactPhoneNumber.replace(" ", ""));
    }

    public String getMenuDetailDialogSnoozeKey() {
        // One key per menuId; a null menuId puts the text "null" into the key.
        return "fnb_menu_detail_snooze_" + menuId;
    }

    /**
     * Copies of the items whose name equals the text (exact) or contains it, ignoring case.
     */
    public ArrayList<FNBItem> searchItems(String text, boolean exact) {
        ArrayList<FNBItem> found = new ArrayList<>();
        // Locale.ROOT keeps lowercasing independent of the device language. Null or blank text
        // becomes "", which contains() matches in every name, so a non-exact search then returns
        // every item.
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (FNBCategory category : categories) {
            for (FNBItem item : category.items) {
                String name = item.itemName == null ? "" : item.itemName.toLowerCase(Locale.ROOT);
                // Copies are returned, so changing quantity or selections on a result leaves the
                // menu's items as they were.
                if (exact ? name.equals(wanted) : name.contains(wanted)) found.add(new FNBItem(item));
            }
        }
        return found;
    }

    public String[] getCurrencyLocaleStrings() {
        // "en_US" gives ["en", "US"]; "en" or null gives null; with more parts only the first two
        // are used below.
        return currencyLocale != null && currencyLocale.contains("_") ? currencyLocale.split("_") : null;
    }

    public NumberFormat getCurrencyNumberFormatter() {
        String[] locale = getCurrencyLocaleStrings();
        // Falls back to US formatting when the locale text has no underscore.
        return NumberFormat.getCurrencyInstance(locale != null ? new Locale(locale[0], locale[1]) : Locale.US);
    }

    public boolean isHidePrices() {
        return hidePrices;
    }

    public boolean getTippingEnabled() {
        return tippingEnabled;
    }

    public BigDecimal getTax() {
        return tax != null ? tax : BigDecimal.ZERO;
    }

    public String getOptionsLabel(String title, boolean required) {
        // Example: "Pickup" with required true gives "Pickup (Required)".
        return required ? title + " (Required)" : title;
    }

    public String getDeliveryOptionsLabel() {
        return getOptionsLabel(deliveryOptionsTitle != null ? deliveryOptionsTitle : "Delivery Options", deliveryOptionSelectionRequired);
    }

    public boolean isDeliveryOptionSelectionRequired() {
        // Required only when there is at least one option; the flag with a null or empty list
        // gives false.
        return deliveryOptionSelectionRequired && deliveryOptions != null && deliveryOptions.size() > 0;
    }

    public OrderReceivalOptionsMode getOrderReceivalOptionsMode() {
        return orderReceivalOptionsMode != null ? orderReceivalOptionsMode : OrderReceivalOptionsMode.OFF;
    }

    public ArrayList<String> getManualDayOptions() {
        // Never null; an empty list is made fresh on each call, so items added to it are not kept.
        return orderReceivalManualDayOptions != null ? orderReceivalManualDayOptions : new ArrayList<>();
    }

    public ArrayList<String> getManualTimeOptions() {
        return orderReceivalManualTimeOptions != null ? orderReceivalManualTimeOptions : new ArrayList<>();
    }

    static String customFieldKey(String menuId, String fieldName) {
        // Package-private so FNBOrder builds the same key; menuId "42" and field "Room" give
        // "fnb_custom_field_42_Room".
        return "fnb_custom_field_" + menuId + "_" + fieldName;
    }

    /**
     * Fills the custom fields left empty with what the member entered in the last order sent
     * from this menu (see FNBOrder.saveCustomFieldsEntries).
     */
    public void loadCustomFieldsEntries(Context context) {
        if (customFields == null) return;
        // Same file name as FNBOrder.saveCustomFieldsEntries, so both sides reach the same
        // entries.
        SharedPreferences preferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        for (FNBMenuCustomField field : customFields) {
            // Only null values are filled; an empty string the member typed is kept, and a field
            // never saved stays null.
            if (field.value == null) field.value = preferences.getString(customFieldKey(menuId, field.name), null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole menu, categories and items included, goes into one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FNBMenu> CREATOR = new Creator<FNBMenu>() {
        @Override
        public FNBMenu createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), FNBMenu.class);
        }

        @Override
        public FNBMenu[] newArray(int size) {
            return new FNBMenu[size];
        }
    };
}
