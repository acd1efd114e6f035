package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sessions of the loaded weeks, ascending by start, and the first and last day ("M/d/yyyy").
 */
public class ActivityData {
    @SerializedName("sessions")
    public List<ActivitySession> sessions;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;
}
