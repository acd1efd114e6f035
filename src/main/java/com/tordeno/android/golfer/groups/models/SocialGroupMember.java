package com.tordeno.android.golfer.groups.models;

import com.google.gson.annotations.SerializedName;
import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A member of a social group, also the sender of its chat messages.
 */
public class SocialGroupMember implements IUser {
    public static final String SYSTEM_MEMBER_ID = "system";

    @SerializedName("member_id")    public String memberId;
    @SerializedName("first_name")   public String firstName;
    @SerializedName("last_name")    public String lastName;
    @SerializedName("avatar_path")  public String avatarPath;

    /**
     * The sender shown for system messages (member joined, left, ...).
     */
    public static SocialGroupMember getSystemMember() {
        SocialGroupMember member = new SocialGroupMember();
        member.memberId = SYSTEM_MEMBER_ID;
        member.firstName = "System";
        return member;
    }

    @Override
    public String getId() {
        return memberId;
    }

    @Override
    public String getName() {
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    @Override
    public String getAvatar() {
        return avatarPath;
    }
}
