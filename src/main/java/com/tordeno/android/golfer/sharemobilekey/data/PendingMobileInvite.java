package com.tordeno.android.golfer.sharemobilekey.data;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A mobile key invite that is still pending. Dates are "MM/dd/yyyy", as GuestDateRangeView sends them.
 */
public class PendingMobileInvite {
    @SerializedName("id")
    public int id;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("contact")
    public String contact;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("url")
    public String url;

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * [0] the short month ("DEC"), [1] the day of the month ("17"); blanks when the date cannot be read.
     */
    public String[] getDateComponents(String date) {
        Date d = parse(date);
        if (d == null) {
            return new String[]{"", ""};
        }
        return new String[]{new SimpleDateFormat("MMM", Locale.US).format(d).toUpperCase(Locale.US),
                new SimpleDateFormat("d", Locale.US).format(d)};
    }

    /**
     * The number of days from start to end, as GuestDateRangeView counts them (end = start + days).
     */
    public int getDaysInvited(String start, String end) {
        Date s = parse(start), e = parse(end);
        if (s == null || e == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(e.getTime() - s.getTime() + TimeUnit.HOURS.toMillis(12));
    }
}
