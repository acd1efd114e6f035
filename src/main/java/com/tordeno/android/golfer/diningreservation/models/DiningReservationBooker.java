/*
 * Holds a member's booker identifier and tag list, carries them between screens as a Parcelable,
 * and pulls the dietary restriction names out of the tags with the dietary category prefix.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's guest record at the dining integration. tags holds compiled tag values (see
 * DiningReservationTag.getCompiledValue).
 */
public class DiningReservationBooker implements Parcelable {
    /**
     * The category part of a compiled tag that marks a dietary restriction; the parser matches it
     * followed by a colon.
     */
    public static final String DIETARY_RESTRICTION_CATEGORY = "dietary";

    @SerializedName("bookerId")
    public String bookerId;
    @SerializedName("tags")
    public List<String> tags;

    /**
     * Reads the fields in the order writeToParcel writes them: bookerId, then tags.
     */
    protected DiningReservationBooker(Parcel in) {
        bookerId = in.readString();
        tags = in.createStringArrayList();
    }

    /**
     * The names of the booker's dietary restriction tags, e.g. "dietary:Vegan" gives "Vegan".
     */
    public ArrayList<String> parseDietaryRestrictionTags() {
        ArrayList<String> names = new ArrayList<>();
        // A null tag list gives an empty result. Null tags and tags of other categories, such as
        // "occasion:Birthday", are skipped.
        if (tags != null) {
            String prefix = DIETARY_RESTRICTION_CATEGORY + ":";
            for (String tag : tags) {
                if (tag != null && tag.startsWith(prefix)) {
                    names.add(tag.substring(prefix.length()));
                }
            }
        }
        return names;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookerId);
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationBooker> CREATOR = new Creator<DiningReservationBooker>() {
        @Override
        public DiningReservationBooker createFromParcel(Parcel in) {
            return new DiningReservationBooker(in);
        }

        @Override
        public DiningReservationBooker[] newArray(int size) {
            return new DiningReservationBooker[size];
        }
    };
}
