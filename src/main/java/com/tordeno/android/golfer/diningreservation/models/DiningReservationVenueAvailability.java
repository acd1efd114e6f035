/*
 * Holds one free time at a venue, parses its dateTime string into a Date, and builds the
 * confirmation text from it; it travels between screens as a Parcelable.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One free time at a venue. venueName names the room or area within the venue, if any. dateTime
 * is local club time as "yyyy-MM-dd'T'HH:mm:ss".
 */
public class DiningReservationVenueAvailability implements Parcelable {
    @SerializedName("venueName")
    public String venueName;
    @SerializedName("dateTime")
    public String dateTime;

    protected DiningReservationVenueAvailability(Parcel in) {
        venueName = in.readString();
        dateTime = in.readString();
    }

    /**
     * Parses as local time with a fixed US locale; a string not in the expected form gives null.
     */
    public Date getDateTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public String confirmationMessage(Context context, String referenceCode) {
        // Gives weekday, month and day, then "at" and the 12-hour time, ending e.g. "at 7:30 PM".
        String when = DateFormat.format("EEE, MMM d 'at' h:mm a", getDateTime()).toString();
        // The room part carries its own leading space and parentheses, e.g. " (Terrace)", or is
        // empty, so the message needs no separate check.
        String place = Common.isStringValid(venueName) ? " (" + venueName + ")" : "";
        // The string resource takes the time, the place and the reference code as its three
        // arguments, in that order.
        return context.getString(R.string.dr_confirmation_message, when, place, referenceCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueName);
        dest.writeString(dateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationVenueAvailability> CREATOR = new Creator<DiningReservationVenueAvailability>() {
        @Override
        public DiningReservationVenueAvailability createFromParcel(Parcel in) {
            return new DiningReservationVenueAvailability(in);
        }

        @Override
        public DiningReservationVenueAvailability[] newArray(int size) {
            return new DiningReservationVenueAvailability[size];
        }
    };
}
