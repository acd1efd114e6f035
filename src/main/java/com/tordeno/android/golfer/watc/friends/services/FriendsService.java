package com.tordeno.android.golfer.watc.friends.services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Friendship endpoints.
 */
public interface FriendsService {

    /**
     * Asks the other member for a friendship; it stays pending until they accept.
     */
    @FormUrlEncoded
    @POST("golfers/{golferId}/friendships")
    Call<Void> createFriendship(@Path("golferId") String golferId, @Field("friend_golfer_id") String friendGolferId);
}
