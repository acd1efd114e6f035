/*
 * Retrofit declarations for a member's interest groups within a client. Reading sends the app's
 * version name as the "version" query. Saving posts the whole list with each inGroup flag, and the
 * answer tells whether the member's features changed.
 */
package com.tordeno.android.golfer.interestgroups;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The club's interest groups with the member's choices; saving sends the whole list.
 */
public interface InterestGroupService {

    @GET("clients/{clientId}/golfers/{golferId}/interestgroups")
    Call<ArrayList<InterestGroup>> getInterestGroups(@Path("clientId") String clientId, @Path("golferId") String golferId, @Query("version") String versionName);

    @POST("clients/{clientId}/golfers/{golferId}/interestgroups")
    Call<InterestGroupResponse> saveGroups(@Path("clientId") String clientId, @Path("golferId") String golferId, @Body ArrayList<InterestGroup> groups);
}
