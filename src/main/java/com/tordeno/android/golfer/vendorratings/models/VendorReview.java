package com.tordeno.android.golfer.vendorratings.models;

import com.google.gson.annotations.SerializedName;

/**
 * One member's review of a vendor. updatedDate is seconds since the epoch, as text.
 */
public class VendorReview {
    @SerializedName("reviewer_first_name")
    public String reviewerFirstName;

    @SerializedName("reviewer_last_name")
    public String reviewerLastName;

    @SerializedName("reviewer_avatar_path")
    public String reviewerAvatarPath;

    @SerializedName("updated_date")
    public String updatedDate;

    @SerializedName("comment")
    public String comment;

    @SerializedName("rating")
    public int rating;

    /**
     * First and last name joined by a space; "" when both are missing.
     */
    public String getReviewerFullName() {
        String first = reviewerFirstName == null ? "" : reviewerFirstName.trim();
        String last = reviewerLastName == null ? "" : reviewerLastName.trim();
        return (first + " " + last).trim();
    }
}
