/*
 * Holds the server's reply to a fingerprint match, that is, the details of an invite from a host
 * golfer. Gson fills the fields by their serialized keys. The class is Parcelable so the reply can
 * be passed inside a Bundle or Intent. The Parcel constructor and writeToParcel must read and
 * write the same fields, of the same types, in the same order. Their order differs from the order
 * in which the fields are declared. The nested enum maps the invite type codes to constants.
 */
package com.tordeno.android.golfer.sharemobilekey.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FingerprintMatchResponse implements Parcelable {
    @SerializedName("golfer_id")
    public int golferId;

    @SerializedName("host_golfer_id")
    public int hostGolferId;

    @SerializedName("host_first_name")
    public String hostFirstName;

    @SerializedName("host_last_name")
    public String hostLastName;

    @SerializedName("invitee_username")
    public String inviteeUsername;

    @SerializedName("additional_invitation_allowance")
    public int additionalInvitationAllowance;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("notes")
    public String notes;

    /**
     * The JSON key starts with a tilde, so it cannot be matched by the field name and needs this
     * explicit annotation.
     */
    @SerializedName("~referring_link")
    public String deepLinkUrl;

    @SerializedName("browser_hash")
    public String browserHash;

    @SerializedName("invitee_password_matches_username")
    public boolean inviteePasswordMatchesUsername;

    @SerializedName("invite_type")
    public FingerprintMatchType matchType;

    /**
     * Gson maps the codes "mki" and "stc" to these constants, and toString returns the same codes.
     */
    public enum FingerprintMatchType {
        @SerializedName("mki")
        MOBILE_KEY,
        @SerializedName("stc")
        SHARE_THIS_CLUB;

        @NonNull
        @Override
        public String toString() {
            switch(this) {
                case MOBILE_KEY:
                    return "mki";
                case SHARE_THIS_CLUB:
                    return "stc";
                default:
                    return "";
            }
        }
    }

    public static final Creator<FingerprintMatchResponse> CREATOR = new Creator<FingerprintMatchResponse>() {
        @Override
        public FingerprintMatchResponse createFromParcel(Parcel in) {
            return new FingerprintMatchResponse(in);
        }

        @Override
        public FingerprintMatchResponse[] newArray(int size) {
            return new FingerprintMatchResponse[size];
        }
    };

    public FingerprintMatchResponse(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side is reordered
     * without the other, every later field is read from the wrong bytes.
     */
    protected FingerprintMatchResponse(Parcel in) {
        golferId = in.readInt();
        hostGolferId = in.readInt();
        hostFirstName = in.readString();
        hostLastName = in.readString();
        inviteeUsername = in.readString();
        additionalInvitationAllowance = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        notes = in.readString();
        browserHash = in.readString();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        inviteePasswordMatchesUsername = in.readByte() != 0;
        deepLinkUrl = in.readString();
        String type = in.readString();
        // valueOf here takes the constant name, such as "MOBILE_KEY", not the code "mki", because
        // writeToParcel stores name(). A null string stands for no type.
        matchType = type != null ? FingerprintMatchType.valueOf(type) : null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(golferId);
        parcel.writeInt(hostGolferId);
        parcel.writeString(hostFirstName);
        parcel.writeString(hostLastName);
        parcel.writeString(inviteeUsername);
        parcel.writeInt(additionalInvitationAllowance);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeString(notes);
        parcel.writeString(browserHash);
        parcel.writeByte((byte) (inviteePasswordMatchesUsername ? 1 : 0));
        parcel.writeString(deepLinkUrl);
        parcel.writeString(matchType != null ? matchType.name() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
