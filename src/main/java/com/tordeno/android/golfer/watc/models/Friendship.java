package com.tordeno.android.golfer.watc.models;

import com.google.gson.annotations.SerializedName;

/**
 * One friendship of the signed-in golfer, described from their side: golferId and the names are
 * the other golfer's. The state is the list the friendship came in (see FriendshipsResponse).
 */
public class Friendship {
    public enum State { MUTUAL, SENT_PENDING, RECEIVED_PENDING }

    @SerializedName("id")
    public Integer id;

    @SerializedName("golfer_id")
    public Integer golferId;

    @SerializedName("social_group_id")
    public Integer socialGroupId;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("avatar_url")
    public String avatarUrl;

    public State state;

    /**
     * First and last name joined by one space, leaving out missing parts, so no word is empty.
     */
    public String fullName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, lastName}) {
            if (part != null && part.trim().length() > 0) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part.trim());
            }
        }
        return name.toString();
    }
}
