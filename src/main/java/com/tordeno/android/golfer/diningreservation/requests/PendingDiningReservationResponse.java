/*
 * Wraps the member's reservation list, read from the "reservations" key of the response.
 */
package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;

import java.util.ArrayList;

public class PendingDiningReservationResponse {
    @SerializedName("reservations")
    public ArrayList<PendingDiningReservation> reservations;
}
