package com.tordeno.android.golfer.vendorratings.models;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor of the club with the average of its reviews' ratings.
 */
public class Vendor {
    @SerializedName("vendor_id")
    public int vendorId;

    @SerializedName("vendor_name")
    public String vendorName;

    @SerializedName("category")
    public String category;

    @SerializedName("rating")
    public float rating;

    @SerializedName("total_ratings")
    public int totalRatings;

    @SerializedName("last_reviewer_name")
    public String lastReviewerName;

    /** Set by the list for the last row of a category, whose divider is hidden. */
    public transient boolean lastVendorInCategory;
}
