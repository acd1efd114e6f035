/*
 * Declares member-scoped HTTP endpoints for Retrofit. Each method returns an unsent Call that the
 * caller must execute or enqueue. The memberId argument fills the {memberId} segment of the path.
 */
package com.tordeno.android.golfer;

import com.tordeno.android.golfer.entities.GolferCheckIn;
import com.tordeno.android.golfer.entities.MemberHIDInvitation;
import com.tordeno.android.util.ApiResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Member endpoints: app state, HID check, groups, club sharing and check-in.
 */

public interface MemberService {

    @GET("golfers/{memberId}/appstate")
    Call<MemberState> loadMemberState(@Path("memberId") String memberId);

    @GET("golfers/{memberId}/hid_check")
    Call<MemberHIDInvitation> hidCheck(@Path("memberId") String memberId);

    @GET("golfers/{memberId}/groups")
    Call<HashMap<String,String>> loadMemberGroups(@Path("memberId") String memberId);

    @POST("golfers/{memberId}/sharethisclub")
    Call<ApiResponse> shareThisClub(@Path("memberId") String memberId);

    /**
     * Sends golferCheckIn as the request body, serialized by the converter the Retrofit instance
     * was built with. The other calls carry no body.
     */
    @POST("golfers/{memberId}/check_in")
    Call<ApiResponse>  checkInGolfer(@Path("memberId") String memberId, @Body GolferCheckIn golferCheckIn);
}
