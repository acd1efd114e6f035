package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

/**
 * status is "success", "already_signed_up", "full" or another failure.
 */
public class SignupResponse {
    @SerializedName("status")
    public String status;
}
