/*
 * Wraps the server's booker lookup answer and carries it, booker included, between screens as a
 * Parcelable.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationBooker;

/**
 * The member's booker at the integration, null when there is none yet. canAutoCreateBooker tells
 * whether the server can create one without contact information.
 */
public class DiningReservationBookerResponse implements Parcelable {
    @SerializedName("booker")
    public DiningReservationBooker booker;
    @SerializedName("canAutoCreateBooker")
    public boolean canAutoCreateBooker;

    /**
     * Reads the booker, then the flag, matching writeToParcel; the booker class's loader lets
     * readParcelable find its CREATOR.
     */
    protected DiningReservationBookerResponse(Parcel in) {
        booker = in.readParcelable(DiningReservationBooker.class.getClassLoader());
        canAutoCreateBooker = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts a null booker, so a member with no booker yet still
        // round-trips.
        dest.writeParcelable(booker, flags);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (canAutoCreateBooker ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationBookerResponse> CREATOR = new Creator<DiningReservationBookerResponse>() {
        @Override
        public DiningReservationBookerResponse createFromParcel(Parcel in) {
            return new DiningReservationBookerResponse(in);
        }

        @Override
        public DiningReservationBookerResponse[] newArray(int size) {
            return new DiningReservationBookerResponse[size];
        }
    };
}
