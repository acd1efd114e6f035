/*
 * Retrofit endpoints for one client's vendors and for the reviews of one of them; both calls
 * return whole lists, with the client id in the path.
 */
package com.tordeno.android.golfer.vendorratings.services;

import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit interface for the club's vendors and their reviews.
 */
public interface VendorService {
    @GET("clients/{clientId}/vendors")
    Call<ArrayList<Vendor>> getVendors(@Path("clientId") String clientId);

    /**
     * vendorId is the Vendor.vendorId passed on by VendorReviewsActivity.
     */
    @GET("clients/{clientId}/vendors/{vendorId}/reviews")
    Call<ArrayList<VendorReview>> getReviews(@Path("clientId") String clientId, @Path("vendorId") int vendorId);
}
