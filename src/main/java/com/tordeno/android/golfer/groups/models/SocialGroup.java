package com.tordeno.android.golfer.groups.models;

import com.google.gson.annotations.SerializedName;

/**
 * A social group as the signed-in member sees it: a group joined or an invitation to one.
 * Travels between screens as Gson JSON (extra "group").
 */
public class SocialGroup {
    @SerializedName("social_group_id")                  public int socialGroupId;
    @SerializedName("group_name")                       public String groupName;
    @SerializedName("group_description")                public String groupDescription;
    @SerializedName("avatar_url")                       public String avatarUrl;
    @SerializedName("is_muted")                         public boolean isMuted;
    @SerializedName("unread_count")                     public int unreadCount;
    @SerializedName("member_count")                     public int memberCount;
    @SerializedName("last_message_body")                public String lastMessageBody;
    @SerializedName("last_message_sender_first_name")   public String lastMessageSenderFirstName;
    @SerializedName("last_updated_local")               public String lastUpdatedLocal;
    @SerializedName("invited_at_local")                 public String invitedAtLocal;
    @SerializedName("joined_at_local")                  public String joinedAtLocal;

    public SocialGroup() {
    }

    /**
     * An invitation is a group the member was invited to and has not joined.
     */
    public boolean isInvite() {
        return joinedAtLocal == null && invitedAtLocal != null;
    }
}
