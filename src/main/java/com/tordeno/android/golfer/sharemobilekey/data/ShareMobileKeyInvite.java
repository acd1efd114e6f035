/*
 * Holds the server's reply to a request to share a mobile key: an invite URL, or an error code
 * with its extra data, plus the invitee's name. Gson fills the fields. messageForError turns the
 * error code into a message for the user.
 */
package com.tordeno.android.golfer.sharemobilekey.data;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShareMobileKeyInvite {

    /**
     * Each constant carries its numeric server code. Gson reads the code through the quoted string
     * in the annotation.
     */
    public enum ShareMobileKeyInviteError {
        @SerializedName("0")
        NONE(0),
        @SerializedName("23001")
        PENDING_INVITE(23001),
        @SerializedName("23002")
        HID(23002),
        @SerializedName("23003")
        ACS(23003);

        private int value;
        private ShareMobileKeyInviteError(int value) {
            this.value = value;
        }
        /**
         * A raw map keyed by the boxed int code, so the lookup in valueOf needs a cast.
         */
        private static Map map = new HashMap<>();

        static {
            for (ShareMobileKeyInviteError inviteError : ShareMobileKeyInviteError.values()) {
                map.put(inviteError.value, inviteError);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * This overloads the built-in valueOf(String). A code with no constant, such as 99,
         * returns null.
         */
        public static ShareMobileKeyInviteError valueOf(int inviteError) {
            return (ShareMobileKeyInviteError) map.get(inviteError);
        }
    }

    @SerializedName("url")
    public String url;

    @SerializedName("error_code")
    public ShareMobileKeyInviteError errorCode = ShareMobileKeyInviteError.NONE;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("error_extra")
    public String errorExtra;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    public String messageForError() {
        // A code with no constant reaches here as null and gets the general message.
        switch (errorCode != null ? errorCode : ShareMobileKeyInviteError.NONE) {
            case PENDING_INVITE:
                Date endInviteDate = null;
                DateFormat dateFormat = null;
                try {
                    if (errorExtra != null) {
                        // errorExtra is taken as seconds since the epoch and converted to
                        // milliseconds. The multiplication is done in long, so it cannot overflow
                        // an int. For example, "60" becomes 60000 ms.
                        endInviteDate = new Date(Long.parseLong(errorExtra) * 1000);
                        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
                    }
                } catch (Exception e) {
                    // Unparseable timestamp: fall back to a message without a date
                }

                // The date is added only when errorExtra parsed as a number. Otherwise the message
                // ends with "at a later date".
                return firstName + " " + lastName +
                        " already has a pending invitation to the club. You will be able to invite them " +
                        ((endInviteDate != null) ? "after " + dateFormat.format(endInviteDate) : "at a later date") + ".";
            default:
                return "Unable to issue invite to " + firstName + " " + lastName + ".";

        }
    }
}
