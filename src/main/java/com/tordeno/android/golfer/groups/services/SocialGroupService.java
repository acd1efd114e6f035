/*
 * Retrofit declarations of the social group endpoints. Each method returns a Call that callers
 * enqueue, with paths relative to the Retrofit instance's base URL. golferId is the acting member
 * throughout. Group ids are ints in the path except in fetchGroup, which takes a String. The
 * directory alone is keyed by client rather than golfer.
 */
package com.tordeno.android.golfer.groups.services;

import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.IdResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Social group endpoints: the club directory, the member's groups and invitations, members and
 * chat messages.
 */
public interface SocialGroupService {

    /**
     * Returns a wrapper whose raw field holds the members; GroupMembersActivity filters it for the
     * picker.
     */
    @GET("clients/{clientId}/directory")
    Call<Directory> listDirectory(@Path("clientId") String clientId);

    /**
     * The member's groups and invitations.
     */
    @GET("golfers/{golferId}/socialgroups")
    Call<List<SocialGroup>> listGroups(@Path("golferId") String golferId);

    /**
     * The server answers with a list holding the one group.
     */
    @GET("golfers/{golferId}/socialgroups/{groupId}")
    Call<List<SocialGroup>> fetchGroup(@Path("golferId") String golferId, @Path("groupId") String groupId);

    /**
     * JSON-body variant; IdResponse carries the new group's id.
     */
    @POST("golfers/{golferId}/socialgroups")
    Call<IdResponse> createGroup(@Path("golferId") String golferId, @Body SocialGroup group);

    /**
     * Multipart overload on the same path: the name and description go as text parts and the
     * picture as a MultipartBody.Part, which carries its own part name.
     */
    @Multipart
    @POST("golfers/{golferId}/socialgroups")
    Call<IdResponse> createGroup(@Path("golferId") String golferId,
                                 @Part("group_name") RequestBody groupName,
                                 @Part("group_description") RequestBody groupDescription,
                                 @Part MultipartBody.Part picture);

    /**
     * Invites one member per request.
     */
    @POST("golfers/{golferId}/socialgroups/{groupId}/invites/{inviteeId}")
    Call<ApiResponse> inviteMember(@Path("golferId") String golferId, @Path("groupId") int groupId, @Path("inviteeId") String inviteeId);

    /**
     * Invites several at once, with the ids sent as a JSON array body.
     */
    @POST("golfers/{golferId}/socialgroups/{groupId}/invites")
    Call<ResponseBody> inviteMembers(@Path("golferId") String golferId, @Path("groupId") int groupId, @Body ArrayList<String> inviteeIds);

    /**
     * Accept and ignore answer an invitation by group id; neither has a body.
     */
    @POST("golfers/{golferId}/socialgroups/{groupId}/accept")
    Call<ResponseBody> acceptInvite(@Path("golferId") String golferId, @Path("groupId") int groupId);

    @POST("golfers/{golferId}/socialgroups/{groupId}/ignore")
    Call<ResponseBody> ignoreInvite(@Path("golferId") String golferId, @Path("groupId") int groupId);

    /**
     * DELETE on the member's own group resource.
     */
    @DELETE("golfers/{golferId}/socialgroups/{groupId}")
    Call<ResponseBody> leaveGroup(@Path("golferId") String golferId, @Path("groupId") int groupId);

    /**
     * Mute is a POST and unmute a DELETE on the same path.
     */
    @POST("golfers/{golferId}/socialgroups/{groupId}/mute")
    Call<ResponseBody> muteGroup(@Path("golferId") String golferId, @Path("groupId") int groupId);

    @DELETE("golfers/{golferId}/socialgroups/{groupId}/mute")
    Call<ResponseBody> unmuteGroup(@Path("golferId") String golferId, @Path("groupId") int groupId);

    @GET("golfers/{golferId}/socialgroups/{groupId}/members")
    Call<ArrayList<SocialGroupMember>> listMembers(@Path("golferId") String golferId, @Path("groupId") int groupId);

    /**
     * golferId is the member acting and memberId the member removed.
     */
    @DELETE("golfers/{golferId}/socialgroups/{groupId}/members/{memberId}")
    Call<ResponseBody> removeMember(@Path("golferId") String golferId, @Path("groupId") int groupId, @Path("memberId") String memberId);

    /**
     * The group's chat history, as shown by GroupMessagesAdapter.
     */
    @GET("golfers/{golferId}/socialgroups/{groupId}/messages")
    Call<ArrayList<GroupMessage>> listMessages(@Path("golferId") String golferId, @Path("groupId") int groupId);

    /**
     * The body carries message_type "text" and message_text; the server answers with the stored
     * message.
     */
    @POST("golfers/{golferId}/socialgroups/{groupId}/messages")
    Call<GroupMessage> sendMessage(@Path("golferId") String golferId, @Path("groupId") int groupId, @Body GroupMessage message);
}
