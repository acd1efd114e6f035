/*
 * Retrofit description of the dining reservation endpoints, each scoped to a client and, except
 * tags, to an integration key. The booking flow uses them in order: venues, availability search
 * with a DiningReservationSearchRequest, a hold that returns the holdId, the booker lookup and the
 * reservation itself. Reservations can later be listed per golfer and cancelled by id. Each method
 * only builds a Call, and nothing is sent until it is executed or enqueued.
 */
package com.tordeno.android.golfer.diningreservation.services;

import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationReserveResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationHoldRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationReserveRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.requests.PendingDiningReservationResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DiningReservationService {

    @GET("clients/{clientId}/diningreservations/tags")
    Call<DiningReservationTags> getTags(@Path("clientId") String clientId);

    @GET("clients/{clientId}/diningreservations/{integration}/venues")
    Call<ArrayList<DiningReservationVenue>> getVenues(@Path("clientId") String clientId, @Path("integration") String integration);

    /**
     * Availability for one venue; the whole search request, including its venue and display
     * fields, is sent as the body.
     */
    @POST("clients/{clientId}/diningreservations/{integration}/venues/{venueId}/availability")
    Call<ArrayList<DiningReservationVenueAvailability>> search(@Path("clientId") String clientId, @Path("integration") String integration, @Path("venueId") String venueId, @Body DiningReservationSearchRequest request);

    /**
     * Holds one time returned by search; the holdId in the answer is what the reservation is made
     * against.
     */
    @POST("clients/{clientId}/diningreservations/{integration}/venues/{venueId}/holds")
    Call<DiningReservationHoldResponse> hold(@Path("clientId") String clientId, @Path("integration") String integration, @Path("venueId") String venueId, @Body DiningReservationHoldRequest request);

    @GET("clients/{clientId}/diningreservations/{integration}/golfers/{golferId}/booker")
    Call<DiningReservationBookerResponse> getBooker(@Path("clientId") String clientId, @Path("integration") String integration, @Path("golferId") String golferId);

    /**
     * The answer carries its own success flag and error text, which
     * DiningReservationReserveResponse.parsedErrorMessage turns into something to show.
     */
    @POST("clients/{clientId}/diningreservations/{integration}/venues/{venueId}/reservations")
    Call<DiningReservationReserveResponse> reserve(@Path("clientId") String clientId, @Path("integration") String integration, @Path("venueId") String venueId, @Body DiningReservationReserveRequest request);

    @GET("clients/{clientId}/diningreservations/{integration}/golfers/{golferId}/reservations")
    Call<PendingDiningReservationResponse> getReservations(@Path("clientId") String clientId, @Path("integration") String integration, @Path("golferId") String golferId);

    /**
     * DiningReservationResponse has no fields, so a cancellation can only be judged by the
     * response status.
     */
    @DELETE("clients/{clientId}/diningreservations/{integration}/reservations/{reservationId}")
    Call<DiningReservationResponse> cancelReservation(@Path("clientId") String clientId, @Path("integration") String integration, @Path("reservationId") String reservationId);
}
