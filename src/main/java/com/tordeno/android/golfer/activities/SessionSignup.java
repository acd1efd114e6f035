package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

/**
 * A booking of a session: sent as the signup request body and returned to the list as "signup".
 */
public class SessionSignup {
    @SerializedName("activity_id")
    public int activityId;

    @SerializedName("activity_session_id")
    public int activitySessionId;

    @SerializedName("cell_identifier")
    public String cellIdentifier;

    @SerializedName("form_response_id")
    public Integer formResponseId;

    @SerializedName("party_size")
    public int partySize;
}
