/*
 * Carries one dining venue's identifier, name and group between screens as a Parcelable. The
 * search screen shows venueName and sends venueId with its search and hold calls.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A venue of the club's dining integration. groupId is the venue group a reservation is made in.
 */
public class DiningReservationVenue implements Parcelable {
    @SerializedName("venueId")
    public String venueId;
    @SerializedName("venueName")
    public String venueName;
    @SerializedName("groupId")
    public String groupId;

    /**
     * Reads the three strings in the order writeToParcel writes them: venueId, venueName, groupId.
     */
    protected DiningReservationVenue(Parcel in) {
        venueId = in.readString();
        venueName = in.readString();
        groupId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueId);
        dest.writeString(venueName);
        dest.writeString(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationVenue> CREATOR = new Creator<DiningReservationVenue>() {
        @Override
        public DiningReservationVenue createFromParcel(Parcel in) {
            return new DiningReservationVenue(in);
        }

        @Override
        public DiningReservationVenue[] newArray(int size) {
            return new DiningReservationVenue[size];
        }
    };
}
