package com.tordeno.android.golfer.diningreservation.enums;

/**
 * The kind of a row on the reservation summary; it decides which extra content the row shows.
 */
public enum DiningReservationSummaryDetailType {
    DEFAULT,
    EXTRA_TEXT,
    COMMENT,
    REQUIRED_INFO,
    MEMBERS,
    DIETARY_RESTRICTIONS,
    SPECIAL_OCCASIONS
}
