package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.util.Common;

/**
 * A tag the member can pick. selected is client state only. The compiled value is the tag's
 * category and name joined by a colon, e.g. "dietary:Vegan"; it is what the server keeps on a
 * booker and what a reservation sends.
 */
public class DiningReservationTag implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("category")
    public String category;
    public boolean selected;

    public DiningReservationTag() {
    }

    public DiningReservationTag(DiningReservationTag tag) {
        name = tag.name;
        category = tag.category;
        selected = tag.selected;
    }

    protected DiningReservationTag(Parcel in) {
        name = in.readString();
        category = in.readString();
        selected = in.readByte() != 0;
    }

    public String getCompiledValue() {
        return Common.isStringValid(category) ? category + ":" + name : name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(category);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationTag> CREATOR = new Creator<DiningReservationTag>() {
        @Override
        public DiningReservationTag createFromParcel(Parcel in) {
            return new DiningReservationTag(in);
        }

        @Override
        public DiningReservationTag[] newArray(int size) {
            return new DiningReservationTag[size];
        }
    };
}
