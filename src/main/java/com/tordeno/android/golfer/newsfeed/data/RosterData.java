/*
 * Holds one roster attendee: Gson fills it from JSON using the SerializedName keys, and it moves
 * between screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.tordeno.android.golfer.newsfeed.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One attendee of a session, as the roster endpoint returns it.
 */
public class RosterData implements Parcelable {
    @SerializedName("member_id")
    public String memberId;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("avatar_url")
    public String avatarUrl;

    /**
     * Counts the member too, so the number of guests added to the name is partySize minus one.
     */
    @SerializedName("party_size")
    public int partySize;

    public static final Creator<RosterData> CREATOR = new Creator<RosterData>() {
        @Override
        public RosterData createFromParcel(Parcel in) {
            return new RosterData(in);
        }

        @Override
        public RosterData[] newArray(int size) {
            return new RosterData[size];
        }
    };

    public RosterData() {}

    /**
     * Reads back in the same order writeToParcel writes: four strings, then the party size. A new
     * field must go at the same position in both methods.
     */
    protected RosterData(Parcel in) {
        memberId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        avatarUrl = in.readString();
        partySize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(memberId);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(avatarUrl);
        parcel.writeInt(partySize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** "Bob Baker", with " +2" when the member booked for a party of 3. */
    public String getDisplayName() {
        String name = firstName + " " + lastName;
        // A party size of 0 or 1 gives the bare name, and 2 gives a "+1" suffix.
        return partySize > 1 ? name + " +" + (partySize - 1) : name;
    }
}
