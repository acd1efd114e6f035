package com.tordeno.android.golfer.clientforms;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One element of a club form, read from the "elements" of the form's config.
 * Times are "HH:mm" (24-hour) and become Dates on 1 January 1970.
 */
public class ClientFormElement {

    @SerializedName("type")
    private ClientFormElementType type;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    @SerializedName("required")
    private boolean required;

    @SerializedName("options")
    private String[] options;

    @SerializedName("min_members")
    private int minMembers;

    @SerializedName("max_members")
    private int maxMembers;

    @SerializedName("min_lead_days")
    private int minLeadDays;

    @SerializedName("max_lead_days")
    private int maxLeadDays;

    @SerializedName("show_day_of_week")
    private boolean showDayOfWeek;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("interval")
    private int interval;

    public ClientFormElementType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public boolean getRequired() {
        return required;
    }

    public String[] getOptions() {
        return options != null ? options : new String[0];
    }

    public int getMinMembers() {
        return minMembers;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public int getMinLeadDays() {
        return minLeadDays;
    }

    public int getMaxLeadDays() {
        return maxLeadDays;
    }

    public boolean getShowDayOfWeek() {
        return showDayOfWeek;
    }

    public Date getStartTime() {
        return parseTime(startTime);
    }

    public Date getEndTime() {
        return parseTime(endTime);
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The title as a key for the sent form: lower case, each run of other characters than letters
     * and digits as one underscore, e.g. "Guest Name(s)" gives "guest_name_s".
     */
    public String titleAsKey() {
        if (title == null) return "";
        return title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    private static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
