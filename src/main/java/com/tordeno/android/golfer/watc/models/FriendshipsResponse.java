package com.tordeno.android.golfer.watc.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The golfer's friendships by state. totalFriendshipCount counts all of them, also when the lists
 * hold only the friends on the property.
 */
public class FriendshipsResponse {
    @SerializedName("total_friendship_count")
    public int totalFriendshipCount;

    @SerializedName("mutual")
    public ArrayList<Friendship> mutual;

    @SerializedName("sent_pending")
    public List<Friendship> sentPending;

    @SerializedName("received_pending")
    public List<Friendship> receivedPending;

    public boolean isEmpty() {
        return size(mutual) + size(sentPending) + size(receivedPending) == 0;
    }

    /**
     * A section header (String) before each non-empty list, then its friendships, each given the
     * state of its list: requests to answer first, then friends, then requests sent.
     */
    public ArrayList<Object> flattened() {
        ArrayList<Object> items = new ArrayList<>();
        addSection(items, "Friend Requests", receivedPending, Friendship.State.RECEIVED_PENDING);
        addSection(items, "Friends", mutual, Friendship.State.MUTUAL);
        addSection(items, "Sent Requests", sentPending, Friendship.State.SENT_PENDING);
        return items;
    }

    private static void addSection(ArrayList<Object> items, String header, List<Friendship> friendships, Friendship.State state) {
        if (size(friendships) == 0) {
            return;
        }
        items.add(header);
        for (Friendship friendship : friendships) {
            friendship.state = state;
            items.add(friendship);
        }
    }

    private static int size(List<Friendship> friendships) {
        return friendships == null ? 0 : friendships.size();
    }
}
