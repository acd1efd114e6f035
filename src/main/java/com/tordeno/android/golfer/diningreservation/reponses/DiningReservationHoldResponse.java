/*
 * Wraps the single holdId string returned when a slot is held, so the hold can be passed between
 * screens in an Intent or Bundle. The Parcel constructor reads exactly what writeToParcel writes,
 * one string, and CREATOR calls that constructor; a new field has to go into both at the same
 * position.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A slot held for the member; the reservation is made against holdId.
 */
public class DiningReservationHoldResponse implements Parcelable {
    @SerializedName("holdId")
    public String holdId;

    protected DiningReservationHoldResponse(Parcel in) {
        holdId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(holdId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationHoldResponse> CREATOR = new Creator<DiningReservationHoldResponse>() {
        @Override
        public DiningReservationHoldResponse createFromParcel(Parcel in) {
            return new DiningReservationHoldResponse(in);
        }

        @Override
        public DiningReservationHoldResponse[] newArray(int size) {
            return new DiningReservationHoldResponse[size];
        }
    };
}
