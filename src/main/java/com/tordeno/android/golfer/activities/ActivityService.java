/*
 * Retrofit declarations for the club's activity-session endpoints. Each call is keyed by the
 * member id in the path, and most are also keyed by the activity id and session id taken from an
 * ActivitySession or BookedSession. Listing calls return the sessions that can be booked, the
 * member's own bookings, or the free spots of a spot-booked session. Signup and cancel calls
 * change a booking or a waitlist entry.
 */
package com.tordeno.android.golfer.activities;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Activity session endpoints: the sessions to book, the member's bookings and waitlist entries.
 */
public interface ActivityService {

    /**
     * A null tags or instructor leaves that query parameter out.
     */
    @GET("golfers/{memberId}/activity_sessions")
    Call<ActivityData> listSessions(@Path("memberId") String memberId, @Query("tags") String tags,
                                    @Query("instructor") String instructorCode,
                                    @Query("hide_if_full") boolean hideIfFull, @Query("weeks") int weeksToLoad);

    /**
     * isNewsfeed is sent as a string, and Retrofit leaves out a null query value, as it does for
     * tags.
     */
    @GET("golfers/{memberId}/activity_sessions/mine")
    Call<ArrayList<BookedSession>> listMySessions(@Path("memberId") String memberId,
                                                  @Query("newsfeed") String isNewsfeed, @Query("tags") String tags);

    /**
     * The same rows as listMySessions, but without the newsfeed filter.
     */
    @GET("golfers/{memberId}/activity_sessions/mine/all")
    Call<ArrayList<BookedSession>> listAllMySessions(@Path("memberId") String memberId, @Query("tags") String tags);

    /**
     * The free spots (cell identifiers) of a session that is booked by spot.
     */
    @GET("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/spots")
    Call<ArrayList<String>> listSpots(@Path("memberId") String memberId, @Path("activityId") int activityId,
                                      @Path("sessionId") int activitySessionId);

    /**
     * The SessionSignup is serialized by the Retrofit converter as the request body. The server
     * answers with a status string, not with an HTTP error, when the session is already booked or
     * full.
     */
    @POST("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/signup")
    Call<SignupResponse> signupSession(@Path("memberId") String memberId, @Path("activityId") int activityId,
                                       @Path("sessionId") int activitySessionId, @Body SessionSignup signup);

    /**
     * Unlike the booking, the waitlist request is sent as form fields, one for each map entry.
     */
    @FormUrlEncoded
    @POST("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/waitlist")
    Call<SignupResponse> signupWaitlist(@Path("memberId") String memberId, @Path("activityId") int activityId,
                                        @Path("sessionId") int activitySessionId, @FieldMap HashMap<String, String> formData);

    /**
     * Void, because only the HTTP status of the response matters to callers.
     */
    @DELETE("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/signup")
    Call<Void> cancelSessionSignup(@Path("memberId") String memberId, @Path("activityId") int activityId,
                                   @Path("sessionId") int activitySessionId);

    /**
     * The same path as the booking cancel with /waitlist in place of /signup, so the two calls
     * must not be swapped.
     */
    @DELETE("golfers/{memberId}/activities/{activityId}/sessions/{sessionId}/waitlist")
    Call<Void> cancelWaitlist(@Path("memberId") String memberId, @Path("activityId") int activityId,
                              @Path("sessionId") int activitySessionId);
}
