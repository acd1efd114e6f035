/*
 * Holds the body of a table reservation request, with each field given its JSON name through
 * Gson's SerializedName. Callers fill the plain public fields directly. setTags and
 * setPartyMembers turn model objects into the nested shapes the body uses: tag values split
 * between booker and guests, and members reduced to an id and a name. Both nested classes are
 * inner (non-static) classes, so they are created from within a request instance, which these
 * setters provide.
 */
package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTag;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.groups.models.DirectoryMember;

import java.util.ArrayList;

public class DiningReservationReserveRequest {
    @SerializedName("holdId")
    public String holdId;
    @SerializedName("bookerId")
    public String bookerId;
    @SerializedName("venueGroupId")
    public String venueGroupId;
    @SerializedName("partySize")
    public int partySize;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("contactInformation")
    public String contactInformation;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("notes")
    public String notes;
    @SerializedName("partyMembers")
    public ArrayList<DiningReservationPartyMember> partyMembers;
    @SerializedName("tags")
    public DiningReservationSelectedTags tags;

    /**
     * A non-static inner class, so new instances need an enclosing request object, as in
     * setPartyMembers.
     */
    public class DiningReservationPartyMember {
        @SerializedName("golferId")
        public String golferId;
        @SerializedName("name")
        public String name;

        public DiningReservationPartyMember(String id, String name) {
            this.golferId = id;
            this.name = name;
        }
    }

    /**
     * Gson serializes fields whatever their access, so these package-private lists still appear
     * under the booker and guest keys.
     */
    public class DiningReservationSelectedTags {
        @SerializedName("booker")
        ArrayList<String> bookerTags;
        @SerializedName("guest")
        ArrayList<String> guestTags;

        DiningReservationSelectedTags(ArrayList<String> bookerTags, ArrayList<String> guestTags) {
            this.bookerTags = bookerTags;
            this.guestTags = guestTags;
        }
    }

    // Primary restrictions go to the booker; secondary restrictions and special occasions go to the guests.
    public void setTags(DiningReservationTags tags) {
        // A null argument leaves this.tags as it was. Otherwise each list keeps only selected
        // tags, mapped through getCompiledValue, and empty results still produce the object with
        // empty arrays. For example, primary [A selected, B not], secondary [C selected] and
        // occasions [D selected] give booker [A] and guest [C, D], with secondary values ahead of
        // occasions.
        if (tags != null) {
            ArrayList<String> bookerTags = new ArrayList<>();
            if (tags.primaryDietaryRestrictions != null && tags.primaryDietaryRestrictions.size() > 0) {
                for (DiningReservationTag dt : tags.primaryDietaryRestrictions) {
                    if (dt.selected) {
                        bookerTags.add(dt.getCompiledValue());
                    }
                }
            }

            ArrayList<String> guestTags = new ArrayList<>();
            if (tags.secondaryDietaryRestrictions != null && tags.secondaryDietaryRestrictions.size() > 0) {
                for (DiningReservationTag dt : tags.secondaryDietaryRestrictions) {
                    if (dt.selected) {
                        guestTags.add(dt.getCompiledValue());
                    }
                }
            }

            if (tags.specialOccasions != null && tags.specialOccasions.size() > 0) {
                for (DiningReservationTag dt : tags.specialOccasions) {
                    if (dt.selected) {
                        guestTags.add(dt.getCompiledValue());
                    }
                }
            }

            this.tags = new DiningReservationSelectedTags(bookerTags, guestTags);
        }
    }

    public void setPartyMembers(ArrayList<DirectoryMember> members) {
        // A null or empty list leaves partyMembers unchanged rather than clearing it.
        if (members != null && members.size() > 0) {
            ArrayList<DiningReservationPartyMember> partyMembers = new ArrayList<>();

            for (DirectoryMember member : members) {
                // The directory member's memberId is sent as golferId, alongside the full name.
                DiningReservationPartyMember partyMember = new DiningReservationPartyMember(member.memberId, member.getFullName());
                partyMembers.add(partyMember);
            }

            this.partyMembers = partyMembers;
        }
    }
}
