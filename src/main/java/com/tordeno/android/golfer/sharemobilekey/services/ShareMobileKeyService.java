package com.tordeno.android.golfer.sharemobilekey.services;

import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.golfer.sharemobilekey.data.PendingMobileInvite;
import com.tordeno.android.golfer.sharemobilekey.data.ShareMobileKeyInvite;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Mobile key invites a member sends to guests, and the guest's side: the match of a guest code.
 */
public interface ShareMobileKeyService {

    /**
     * Body: first_name, last_name, contact, start_date, end_date ("MM/dd/yyyy"), custom_field_value.
     */
    @POST("golfers/{memberId}/mobile_key_invites")
    Call<ShareMobileKeyInvite> createInvite(@Path("memberId") String memberId, @Body Map<String, String> invite);

    @GET("golfers/{memberId}/mobile_key_invites")
    Call<ArrayList<PendingMobileInvite>> listPendingInvites(@Path("memberId") String memberId);

    @DELETE("golfers/{memberId}/mobile_key_invites/{inviteId}")
    Call<Void> revokeInvite(@Path("memberId") String memberId, @Path("inviteId") int inviteId);

    /**
     * Body: guest_code. Answers the invite the code belongs to, 404 when none.
     */
    @POST("clients/{clientId}/fingerprint_match")
    Call<FingerprintMatchResponse> fingerprintMatch(@Path("clientId") String clientId, @Body Map<String, String> match);
}
