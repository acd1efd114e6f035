/*
 * Retrofit request that fetches a golfer's friendships, with the golfer id in the path and
 * onProperty as a query flag.
 */
package com.tordeno.android.golfer.watc.services;

import com.tordeno.android.golfer.watc.models.FriendshipsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WATCService {
    @GET("golfers/{golferId}/friendships")
    Call<FriendshipsResponse> getFriendships(@Path("golferId") String golferId, @Query("onProperty") Boolean onProperty);
}
