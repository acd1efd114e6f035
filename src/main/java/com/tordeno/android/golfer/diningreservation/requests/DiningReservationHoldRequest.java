package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one available time for the member while the reservation is completed.
 */
public class DiningReservationHoldRequest {
    @SerializedName("golferId")
    public String golferId;
    @SerializedName("venueName")
    public String venueName;
    @SerializedName("dateTime")
    public String dateTime;
    @SerializedName("partySize")
    public int partySize;
}
