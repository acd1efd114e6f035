package com.tordeno.android.golfer.groups.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of the club's directory. isChecked and isInGroup are screen state of the member picker;
 * they travel in the parcel with the member.
 */
public class DirectoryMember implements Parcelable {
    public String memberId;
    public String firstName;
    public String lastName;
    public String memberNumber;
    public String avatarPath;
    public boolean isChecked;
    public boolean isInGroup;

    public DirectoryMember() {
    }

    protected DirectoryMember(Parcel in) {
        memberId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        memberNumber = in.readString();
        avatarPath = in.readString();
        isChecked = in.readByte() != 0;
        isInGroup = in.readByte() != 0;
    }

    public String getFullName() {
        return (firstName == null ? "" : firstName) + (firstName != null && lastName != null ? " " : "") + (lastName == null ? "" : lastName);
    }

    /**
     * The avatar's URL as the directory gives it for the client, or null when the member has none
     * (Picasso then shows the placeholder).
     */
    public String getAvatarPath(String clientId) {
        return avatarPath == null || avatarPath.isEmpty() ? null : avatarPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(memberNumber);
        dest.writeString(avatarPath);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isInGroup ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectoryMember> CREATOR = new Creator<DirectoryMember>() {
        @Override
        public DirectoryMember createFromParcel(Parcel in) {
            return new DirectoryMember(in);
        }

        @Override
        public DirectoryMember[] newArray(int size) {
            return new DirectoryMember[size];
        }
    };
}
