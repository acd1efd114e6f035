/*
 * Retrofit calls that change one golfer's friendships: creating one sends the friend's id as a
 * form field, and the rest address an existing friendship by id, accepting or declining with PUT
 * and deleting with DELETE.
 */
package com.tordeno.android.golfer.watc.friends.services;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit interface for changing friendships. A pending request is canceled, and a mutual
 * friendship removed, by deleting it.
 */
public interface FriendsService {
    @FormUrlEncoded
    @POST("golfers/{golferId}/friendships")
    Call<Void> createFriendship(@Path("golferId") String golferId, @Field("friend_golfer_id") String friendGolferId);

    @PUT("golfers/{golferId}/friendships/{friendshipId}/accept")
    Call<Void> acceptFriendship(@Path("golferId") String golferId, @Path("friendshipId") Integer friendshipId);

    @PUT("golfers/{golferId}/friendships/{friendshipId}/decline")
    Call<Void> declineFriendship(@Path("golferId") String golferId, @Path("friendshipId") Integer friendshipId);

    /**
     * cancelFriendship and removeMutualFriendship send the same DELETE to the same path; the two
     * names only tell the pending and mutual cases apart.
     */
    @DELETE("golfers/{golferId}/friendships/{friendshipId}")
    Call<Void> cancelFriendship(@Path("golferId") String golferId, @Path("friendshipId") Integer friendshipId);

    @DELETE("golfers/{golferId}/friendships/{friendshipId}")
    Call<Void> removeMutualFriendship(@Path("golferId") String golferId, @Path("friendshipId") Integer friendshipId);
}
