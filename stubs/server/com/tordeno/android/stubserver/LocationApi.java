/*
 * Stand-in server endpoints (see ClubServer) for the member's location: each check-in (POST, a zone's code with
 * the position when known) and check-out (PUT) is stored per member under data.json "location"."checkins", and
 * "location"."present" holds the code of the zone each member is in now (absent once they leave).
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LocationApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
        JsonObject location = server.data("location");
        if (!server.data.has("location")) server.data.add("location", location);
        if (!location.has("checkins")) location.add("checkins", new JsonObject());
        if (!location.has("present")) location.add("present", new JsonObject());

        server.route("POST", "golfers/{memberId}/location", r -> store(location, r, "enter"));
        server.route("PUT", "golfers/{memberId}/location", r -> store(location, r, "exit"));
    }

    private static Object store(JsonObject location, ClubServer.Request r, String action) {
        JsonObject body = r.json();
        if (!body.has("code") || body.get("code").getAsString().isEmpty())
            throw new ClubServer.Failure(400, "code is required");
        String member = r.param("memberId"), code = body.get("code").getAsString();

        JsonObject checkin = body.deepCopy();
        checkin.addProperty("action", action);
        checkin.addProperty("at", System.currentTimeMillis() / 1000);
        JsonObject checkins = location.getAsJsonObject("checkins");
        if (!checkins.has(member)) checkins.add(member, new JsonArray());
        checkins.getAsJsonArray(member).add(checkin);

        JsonObject present = location.getAsJsonObject("present");
        if (action.equals("enter")) present.addProperty(member, code);
        else if (present.has(member) && present.get(member).getAsString().equals(code)) present.remove(member);

        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
