/*
 * Holds the search criteria, which travel from the search screen to later ones and also form the
 * body of DiningReservationService.search. writeToParcel writes venue, party size, date, time,
 * integration and banner in one fixed order, and the Parcel constructor reads them back in that
 * same order. A field added to one must be added to the other at the same place.
 */
package com.tordeno.android.golfer.diningreservation.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;

/**
 * What the member searched for: venue, party size, date ("yyyy-MM-dd") and preferred time
 * ("HH:mm"). The integration and banner travel with it to the later screens.
 */
public class DiningReservationSearchRequest implements Parcelable {
    @SerializedName("venue")
    public DiningReservationVenue venue;
    @SerializedName("partySize")
    public int partySize;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("integration")
    public String integration;
    @SerializedName("bannerImageUrl")
    public String bannerImageUrl;

    /**
     * Empty constructor for filling the public fields one by one; the Parcel constructor is
     * reached only through CREATOR.
     */
    public DiningReservationSearchRequest() {
    }

    protected DiningReservationSearchRequest(Parcel in) {
        // The venue is a nested Parcelable, so its class loader is given for the Parcel to rebuild
        // it; a venue written as null reads back as null.
        venue = in.readParcelable(DiningReservationVenue.class.getClassLoader());
        partySize = in.readInt();
        date = in.readString();
        time = in.readString();
        integration = in.readString();
        bannerImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(venue, flags);
        dest.writeInt(partySize);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(integration);
        dest.writeString(bannerImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationSearchRequest> CREATOR = new Creator<DiningReservationSearchRequest>() {
        @Override
        public DiningReservationSearchRequest createFromParcel(Parcel in) {
            return new DiningReservationSearchRequest(in);
        }

        @Override
        public DiningReservationSearchRequest[] newArray(int size) {
            return new DiningReservationSearchRequest[size];
        }
    };
}
