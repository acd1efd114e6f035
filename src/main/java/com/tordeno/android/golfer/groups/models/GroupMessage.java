/*
 * Gson-mapped group chat message adapted to ChatKit's message and image interfaces. The
 * message_type string decides how it is shown: "attachment" messages expose no text but an image
 * URL, and "system" messages are attributed to a shared system member instead of sentBy.
 * Timestamps arrive in seconds and are turned into Date objects on each call.
 */
package com.tordeno.android.golfer.groups.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class GroupMessage implements IMessage, MessageContentType.Image, MessageContentType
{
    @SerializedName("is_pinned")                        public boolean isPinned;
    @SerializedName("is_new")                           public boolean isNew;
    @SerializedName("is_archived")                      public boolean isArchived;
    @SerializedName("social_group_id")                          public int socialGroupId;
    @SerializedName("social_group_message_id")                  public int socialGroupMessageId;
    @SerializedName("message_type")                             public String type;
    @SerializedName("message_text")                             public String text;
    @SerializedName("sent_by_id")                               public String sentById;
    @SerializedName("sent_by_first_name")                       public String sentByFirstName;
    @SerializedName("sent_by_last_name")                        public String sentByLastName;
    @SerializedName("sent_by_avatar_path")                      public String sentByAvatarPath;
    @SerializedName("sent_by_joined_at")                        public String sentByJoinedAt;
    @SerializedName("sent_by_invited_at")                       public String sentByInvitedAt;
    /**
     * Seconds since the Unix epoch; getCreatedAt converts to milliseconds.
     */
    @SerializedName("sent_at")                                  public long sentAt;
    @SerializedName("sent_at_local")                            public String sentAtLocal;
    @SerializedName("sent_by")
    public SocialGroupMember sentBy;
    /**
     * Has no SerializedName, so Gson maps it from a JSON key of the same name, "metadata".
     */
    public MessageMeta metadata;



    @Override
    public String getId() {
        return Integer.toString(socialGroupMessageId);
    }

    @Override
    public String getText() {
        // Case-insensitive match; type must be non-null or this throws.
        return type.equalsIgnoreCase("attachment") ? null : text;
    }

    @Override
    public IUser getUser() {
        return type.equalsIgnoreCase("system") ? SocialGroupMember.getSystemMember() : sentBy;
    }

    @Override
    public Date getCreatedAt() {
        // Multiplies in long arithmetic, so 1,500 seconds becomes 1,500,000 ms without overflow.
        return new Date(sentAt * 1000);
    }

    @Nullable
    @Override
    public String getImageUrl() {
        if (!type.equalsIgnoreCase("attachment")) return null;
        // Uses the thumbnail only when present and non-empty; otherwise the text field is taken as
        // the image URL.
        return (metadata != null && metadata.thumbnailUrl != null && metadata.thumbnailUrl.length() > 0) ? metadata.thumbnailUrl : text;
    }

    /**
     * Thumbnail size is kept separate from the full image width and height.
     */
    public class MessageMeta {
        @SerializedName("tn_url") public String thumbnailUrl;
        @SerializedName("tn_width") public int thumbnailWidth;
        @SerializedName("tn_height") public int thumbnailHeight;
        public int width;
        public int height;
    }
}
