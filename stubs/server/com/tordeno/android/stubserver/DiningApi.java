/*
 * Stand-in server endpoints (see ClubServer) for dining reservations: venues and their opening
 * times and the tags come from data.json "dining"; holds, reservations and bookers made by the app
 * are stored there too, and the free times are computed from them.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class DiningApi implements ClubServer.Api {
    private static final String ROOT = "clients/{clientId}/diningreservations/";
    private ClubServer server;

    @Override
    public void register(ClubServer server) {
        this.server = server;
        server.route("GET", ROOT + "tags", r -> dining().get("tags"));
        server.route("GET", ROOT + "{integration}/venues", r -> venues(r.param("integration")));
        server.route("POST", ROOT + "{integration}/venues/{venueId}/availability", this::availability);
        server.route("POST", ROOT + "{integration}/venues/{venueId}/holds", this::hold);
        server.route("GET", ROOT + "{integration}/golfers/{golferId}/booker", this::booker);
        server.route("POST", ROOT + "{integration}/venues/{venueId}/reservations", this::reserve);
        server.route("GET", ROOT + "{integration}/golfers/{golferId}/reservations", this::reservations);
        server.route("DELETE", ROOT + "{integration}/reservations/{reservationId}", this::cancel);
    }

    private JsonObject dining() {
        return server.data("dining");
    }

    private JsonArray venues(String integration) {
        JsonArray venues = new JsonArray();
        for (JsonElement e : dining().getAsJsonArray("venues")) {
            if (e.getAsJsonObject().get("integration").getAsString().equals(integration)) venues.add(e);
        }
        return venues;
    }

    private JsonObject venue(ClubServer.Request r) {
        for (JsonElement e : venues(r.param("integration"))) {
            if (e.getAsJsonObject().get("venueId").getAsString().equals(r.param("venueId"))) return e.getAsJsonObject();
        }
        throw new ClubServer.Failure(404, "Unknown venue " + r.param("venueId"));
    }

    /** Holds and reservations taken at one area of a venue at one time. */
    private int taken(JsonObject venue, String area, String dateTime) {
        int taken = 0;
        for (JsonElement e : dining().getAsJsonArray("holds")) {
            JsonObject hold = e.getAsJsonObject();
            if (hold.get("venueId").getAsString().equals(venue.get("venueId").getAsString())
                    && hold.get("venueName").getAsString().equals(area)
                    && hold.get("dateTime").getAsString().equals(dateTime)
                    && !hold.get("status").getAsString().equals("cancelled")) taken++;
        }
        return taken;
    }

    private boolean free(JsonObject venue, String area, String dateTime, int partySize) {
        return partySize >= 1 && partySize <= venue.get("maxPartySize").getAsInt()
                && taken(venue, area, dateTime) < venue.get("tables").getAsInt();
    }

    /** Every free time of the venue's areas within an hour of the time asked for. */
    private Object availability(ClubServer.Request r) {
        JsonObject venue = venue(r), body = r.json();
        String date = body.get("date").getAsString();
        LocalTime wanted = LocalTime.parse(body.get("time").getAsString());
        int partySize = body.get("partySize").getAsInt();
        JsonArray times = new JsonArray();
        LocalTime closes = LocalTime.parse(venue.get("closes").getAsString());
        for (LocalTime t = LocalTime.parse(venue.get("opens").getAsString()); !t.isAfter(closes); t = t.plusMinutes(30)) {
            if (Math.abs(t.toSecondOfDay() - wanted.toSecondOfDay()) > 3600) continue;
            for (JsonElement area : venue.getAsJsonArray("areas")) {
                String dateTime = date + "T" + t + ":00";
                if (!free(venue, area.getAsString(), dateTime, partySize)) continue;
                JsonObject time = new JsonObject();
                time.addProperty("venueName", area.getAsString());
                time.addProperty("dateTime", dateTime);
                times.add(time);
            }
        }
        return times;
    }

    private Object hold(ClubServer.Request r) {
        JsonObject venue = venue(r), body = r.json();
        String area = body.get("venueName").getAsString(), dateTime = body.get("dateTime").getAsString();
        if (!free(venue, area, dateTime, body.get("partySize").getAsInt())) {
            throw new ClubServer.Failure(409, "This time is no longer available.");
        }
        JsonArray holds = dining().getAsJsonArray("holds");
        JsonObject hold = body.deepCopy();
        hold.addProperty("holdId", "H" + (holds.size() + 1));
        hold.addProperty("integration", r.param("integration"));
        hold.addProperty("venueId", venue.get("venueId").getAsString());
        hold.addProperty("status", "held");
        holds.add(hold);
        JsonObject answer = new JsonObject();
        answer.addProperty("holdId", hold.get("holdId").getAsString());
        return answer;
    }

    private Object booker(ClubServer.Request r) {
        JsonElement booker = dining().getAsJsonObject("bookers").get(r.param("golferId"));
        JsonObject answer = new JsonObject();
        answer.add("booker", booker);
        answer.addProperty("canAutoCreateBooker", booker != null);
        return answer;
    }

    private static JsonObject refused(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorMessage", message);
        return answer;
    }

    private Object reserve(ClubServer.Request r) {
        JsonObject venue = venue(r), body = r.json(), hold = null;
        for (JsonElement e : dining().getAsJsonArray("holds")) {
            if (e.getAsJsonObject().get("holdId").equals(body.get("holdId"))) hold = e.getAsJsonObject();
        }
        if (hold == null || !hold.get("status").getAsString().equals("held") || !hold.get("venueId").equals(venue.get("venueId"))) {
            throw new ClubServer.Failure(400, "This table is no longer held for you. Please search again.");
        }
        String golferId = hold.get("golferId").getAsString();
        JsonObject bookers = dining().getAsJsonObject("bookers");
        JsonObject booker = bookers.has(golferId) ? bookers.getAsJsonObject(golferId) : null;
        int partySize = body.get("partySize").getAsInt();
        int members = body.has("partyMembers") && !body.get("partyMembers").isJsonNull() ? body.getAsJsonArray("partyMembers").size() : 0;
        String contact = body.has("contactInformation") && !body.get("contactInformation").isJsonNull() ? body.get("contactInformation").getAsString().trim() : "";
        if (partySize != hold.get("partySize").getAsInt()) return refused("The party size does not match the held table.");
        if (members > partySize - 1) return refused("A party of " + partySize + " can name at most " + (partySize - 1) + " other members.");
        if (booker == null && contact.isEmpty()) return refused("Email or phone number is required to reserve.");
        if (booker != null && !booker.get("bookerId").equals(body.get("bookerId"))) return refused("Unknown booker.");
        if (booker == null) {
            booker = new JsonObject();
            booker.addProperty("bookerId", "B" + golferId);
            booker.addProperty("contactInformation", contact);
            booker.add("tags", body.has("tags") && !body.get("tags").isJsonNull() ? body.getAsJsonObject("tags").get("booker") : new JsonArray());
            bookers.add(golferId, booker);
        }
        hold.addProperty("status", "reserved");
        JsonArray reservations = dining().getAsJsonArray("reservations");
        String area = hold.get("venueName").getAsString();
        JsonObject reservation = new JsonObject();
        int number = Integer.parseInt(hold.get("holdId").getAsString().substring(1));
        reservation.addProperty("reservationId", "R" + number);
        reservation.addProperty("reservationReferenceCode", "TGC-" + (1000 + number));
        reservation.addProperty("integration", hold.get("integration").getAsString());
        reservation.addProperty("golferId", golferId);
        reservation.addProperty("venue", venue.get("venueName").getAsString() + (area.isEmpty() ? "" : " - " + area));
        reservation.addProperty("date", hold.get("dateTime").getAsString().substring(0, 10));
        reservation.addProperty("time", LocalTime.parse(hold.get("dateTime").getAsString().substring(11)).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
        reservation.addProperty("note", body.has("notes") && !body.get("notes").isJsonNull() ? body.get("notes").getAsString() : "");
        reservation.addProperty("partySize", partySize);
        reservation.addProperty("holdId", hold.get("holdId").getAsString());
        reservation.add("request", body);
        reservations.add(reservation);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("reservationReferenceCode", reservation.get("reservationReferenceCode").getAsString());
        return answer;
    }

    private Object reservations(ClubServer.Request r) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : dining().getAsJsonArray("reservations")) {
            JsonObject reservation = e.getAsJsonObject();
            if (reservation.get("golferId").getAsString().equals(r.param("golferId"))
                    && reservation.get("integration").getAsString().equals(r.param("integration"))) mine.add(reservation);
        }
        JsonObject answer = new JsonObject();
        answer.add("reservations", mine);
        return answer;
    }

    private Object cancel(ClubServer.Request r) {
        JsonArray reservations = dining().getAsJsonArray("reservations");
        for (int i = 0; i < reservations.size(); i++) {
            JsonObject reservation = reservations.get(i).getAsJsonObject();
            if (reservation.get("reservationId").getAsString().equals(r.param("reservationId"))
                    && reservation.get("integration").getAsString().equals(r.param("integration"))) {
                reservations.remove(i);
                for (JsonElement e : dining().getAsJsonArray("holds")) {
                    if (e.getAsJsonObject().get("holdId").equals(reservation.get("holdId"))) e.getAsJsonObject().addProperty("status", "cancelled");
                }
                return new JsonObject();
            }
        }
        throw new ClubServer.Failure(404, "Unknown reservation " + r.param("reservationId"));
    }
}
