package com.tordeno.android.golfer.groups.services;

import com.tordeno.android.golfer.groups.models.SocialGroup;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Social-group endpoints. */
public interface SocialGroupService {

    /** The group, as a list of one. */
    @GET("golfers/{memberId}/social_groups/{groupId}")
    Call<List<SocialGroup>> fetchGroup(@Path("memberId") String memberId, @Path("groupId") String groupId);
}
