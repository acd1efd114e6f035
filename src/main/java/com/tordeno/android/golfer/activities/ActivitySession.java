package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One bookable session of a club activity, with the signed-in member's state in it. Times are
 * epoch seconds; startDateLocal is the session's day as "M/d/yyyy".
 */
public class ActivitySession {
    @SerializedName("activity_id")
    public int activityId;

    @SerializedName("activity_session_id")
    public int activitySessionId;

    @SerializedName("activity_name")
    public String activityName;

    @SerializedName("activity_description")
    public String activityDescription;

    @SerializedName("resource_name")
    public String resourceName;

    @SerializedName("resource_avatar_url")
    public String resourceAvatarUrl;

    /** Set when the session is booked by spot (SpotPickerActivity); null otherwise. */
    @SerializedName("reservation_resource_code")
    public String reservationResourceCode;

    @SerializedName("my_cell_identifier")
    public String myCellIdentifier;

    @SerializedName("start_date_local")
    public String startDateLocal;

    @SerializedName("start_time_local")
    public String startTimeLocal;

    /** "spots", "personal" or another style; see ActivityListAdapter. */
    @SerializedName("visual_style")
    public String visualStyle;

    @SerializedName("registration_client_form_code")
    public String registrationClientFormCode;

    @SerializedName("registration_client_form_name")
    public String registrationClientFormName;

    @SerializedName("starts_at")
    public long startsAt;

    @SerializedName("signup_starts_at")
    public long signupStartsAt;

    @SerializedName("billable_minutes_per_session")
    public float billableMinutesPerSession;

    @SerializedName("signup_count")
    public int signupCount;

    @SerializedName("waitlist_count")
    public int waitlistCount;

    @SerializedName("max_signups")
    public int maxSignups;

    /** 0 means the session has no waitlist. */
    @SerializedName("max_waitlist")
    public int maxWaitlist;

    @SerializedName("max_party_size")
    public int maxPartySize;

    @SerializedName("in_my_activities")
    public boolean inMyActivities;

    @SerializedName("in_my_waitlist")
    public boolean inMyWaitlist;

    @SerializedName("attendees_public")
    public boolean attendees_public;

    public boolean getIsFull() {
        return signupCount >= maxSignups;
    }

    /**
     * A member can join the waitlist only of a full session whose waitlist has room, and not while
     * he holds a place on it.
     */
    public boolean getIsWaitlistAvailable() {
        return getIsFull() && waitlistCount < maxWaitlist && !inMyActivities;
    }

    public int getSpotsLeft() {
        return Math.max(0, maxSignups - signupCount);
    }

    public String getStartDateTimeFormatted() {
        return formatStart(startsAt);
    }

    /** e.g. "Sat, Mar 7 at 9:30 AM" */
    static String formatStart(long startsAt) {
        return new SimpleDateFormat("EEE, MMM d 'at' h:mm a", Locale.US).format(new Date(startsAt * 1000L));
    }
}
