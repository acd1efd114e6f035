package com.tordeno.android.golfer.diningreservation.requests;

/**
 * The answer to a cancellation; only its status is used.
 */
public class DiningReservationResponse {
}
