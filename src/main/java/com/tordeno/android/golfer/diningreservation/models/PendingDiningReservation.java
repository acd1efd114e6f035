/*
 * Describes a reservation the server reports as pending, and turns its date string into a Date and
 * a short display form.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A reservation not yet taken up. date is "yyyy-MM-dd"; time is shown as sent, e.g. "7:30 PM".
 */
public class PendingDiningReservation {
    @SerializedName("reservationId")
    public String reservationId;
    @SerializedName("venue")
    public String venue;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("partySize")
    public int partySize;
    @SerializedName("note")
    public String note;

    /**
     * Parses only the day, so the Date is local midnight and the time field is not read; an
     * unparsable date gives null.
     */
    public Date getDateTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getDateString() {
        // Shows the weekday, short month name and day of month.
        return DateFormat.format("EEE, MMM d", getDateTime()).toString();
    }
}
