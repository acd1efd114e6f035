/*
 * Result of a reservation call: a success flag, the reference code the server assigns and an
 * optional error text, which parsedErrorMessage replaces with a general message when
 * Common.isStringValid rejects it.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.util.Common;

public class DiningReservationReserveResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("reservationReferenceCode")
    public String reservationReferenceCode;
    @SerializedName("errorMessage")
    public String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The server's message, or a general one when it sent none.
     */
    public String parsedErrorMessage() {
        return Common.isStringValid(errorMessage) ? errorMessage : "Sorry, something went wrong";
    }
}
