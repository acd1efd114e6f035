/*
 * Retrofit interface for a session's roster: a GET whose three path segments come from the member
 * id and the activity and session ids, answered as a list of RosterData.
 */
package com.tordeno.android.golfer.newsfeed.services;

import com.tordeno.android.golfer.newsfeed.data.RosterData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Newsfeed endpoints: who is attending a session.
 */
public interface NewsfeedService {

    @GET("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/roster")
    Call<ArrayList<RosterData>> getRoster(@Path("memberId") String memberId, @Path("activityId") int activityId,
                                          @Path("sessionId") int activitySessionId);
}
