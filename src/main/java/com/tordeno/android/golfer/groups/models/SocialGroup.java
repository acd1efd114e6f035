package com.tordeno.android.golfer.groups.models;

/** A social group of members, as the server gives it. */
public class SocialGroup {
    public int socialGroupId;
    public String groupName;
    public String groupDescription;
    public String avatarUrl;
    public boolean isMuted;
    public int memberCount;
    public int unreadCount;
    public String lastMessageBody;
    public String lastMessageSenderFirstName;
    public String joinedAtLocal;
    public String invitedAtLocal;
    public String lastUpdatedLocal;

    /** The member is invited and has not joined yet. */
    public boolean isInvite() {
        return invitedAtLocal != null && joinedAtLocal == null;
    }
}
