/*
 * Groups three lists of selectable tags for a reservation and carries them between screens as a
 * Parcelable. The copy constructor gives a screen its own tag objects to select on. parseTags
 * turns whichever list it is given into the names of that list's selected tags.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tags a reservation can carry: dietary restrictions of the booker (primary) and of the guests
 * (secondary), and special occasions.
 */
public class DiningReservationTags implements Parcelable {
    @SerializedName("primaryDietaryRestrictions")
    public ArrayList<DiningReservationTag> primaryDietaryRestrictions;
    @SerializedName("secondaryDietaryRestrictions")
    public ArrayList<DiningReservationTag> secondaryDietaryRestrictions;
    @SerializedName("specialOccasions")
    public ArrayList<DiningReservationTag> specialOccasions;

    /**
     * Copies every tag, so selections made on the copy leave the original alone. A missing list
     * becomes an empty one.
     */
    public DiningReservationTags(DiningReservationTags tags) {
        primaryDietaryRestrictions = copy(tags.primaryDietaryRestrictions);
        secondaryDietaryRestrictions = copy(tags.secondaryDietaryRestrictions);
        specialOccasions = copy(tags.specialOccasions);
    }

    /**
     * Reads the three lists in the order writeToParcel writes them; changing one order without the
     * other would mix up the lists.
     */
    protected DiningReservationTags(Parcel in) {
        primaryDietaryRestrictions = in.createTypedArrayList(DiningReservationTag.CREATOR);
        secondaryDietaryRestrictions = in.createTypedArrayList(DiningReservationTag.CREATOR);
        specialOccasions = in.createTypedArrayList(DiningReservationTag.CREATOR);
    }

    /**
     * Each entry is a new object built by DiningReservationTag's copy constructor, so toggling
     * selected on one side is not seen on the other.
     */
    private static ArrayList<DiningReservationTag> copy(ArrayList<DiningReservationTag> tags) {
        ArrayList<DiningReservationTag> result = new ArrayList<>();
        if (tags != null) {
            for (DiningReservationTag tag : tags) {
                result.add(new DiningReservationTag(tag));
            }
        }
        return result;
    }

    /**
     * The names of the selected tags of the list, in list order.
     */
    public ArrayList<String> parseTags(ArrayList<DiningReservationTag> tags) {
        ArrayList<String> names = new ArrayList<>();
        // A null list gives an empty result. The method reads only its argument, so it works on
        // any of the three lists, e.g. specialOccasions.
        if (tags != null) {
            for (DiningReservationTag tag : tags) {
                // It adds plain names, not compiled values: a selected "Vegan" tag in category
                // "dietary" adds "Vegan".
                if (tag.selected) {
                    names.add(tag.name);
                }
            }
        }
        return names;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(primaryDietaryRestrictions);
        dest.writeTypedList(secondaryDietaryRestrictions);
        dest.writeTypedList(specialOccasions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationTags> CREATOR = new Creator<DiningReservationTags>() {
        @Override
        public DiningReservationTags createFromParcel(Parcel in) {
            return new DiningReservationTags(in);
        }

        @Override
        public DiningReservationTags[] newArray(int size) {
            return new DiningReservationTags[size];
        }
    };
}
