package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.widget.FilterableElement;

/**
 * A session the signed-in member has booked, or is on the waitlist of (waitlisted).
 */
public class BookedSession implements FilterableElement {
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

    @SerializedName("cell_identifier")
    public String cellIdentifier;

    @SerializedName("party_size")
    public int partySize;

    @SerializedName("starts_at")
    public long startsAt;

    /** Bookings can be cancelled until this many hours before the start. */
    @SerializedName("cancel_window_hours")
    public int cancelWindowHours;

    @SerializedName("waitlisted")
    public boolean waitlisted;

    @SerializedName("attendees_public")
    public boolean attendeesPublic;

    @SerializedName("is_newsfeed")
    public boolean isNewsfeed;

    public String getStartDateTimeFormatted() {
        return ActivitySession.formatStart(startsAt);
    }

    /**
     * True once the cancellation window before the start has begun.
     */
    public boolean cancellationsBlocked() {
        return System.currentTimeMillis() / 1000 > startsAt - cancelWindowHours * 3600L;
    }

    @Override
    public boolean matches(CharSequence constraint) {
        return activityName != null && activityName.toLowerCase().contains(constraint.toString().toLowerCase());
    }
}
