/*
 * Stand-in server endpoints (see ClubServer): the member's location check-ins. Entering a zone posts
 * its code (POST golfers/{memberId}/location), leaving it puts the code (PUT). The check-ins are kept
 * per member under data.json "location" -> "checkins"; other areas read them through onProperty.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public class LocationApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
        server.route("POST", "golfers/{memberId}/location", r -> checkIn(server, r));
        server.route("PUT", "golfers/{memberId}/location", r -> checkIn(server, r));
    }

    private static Object checkIn(ClubServer server, ClubServer.Request r) {
        JsonObject checkIn = r.json();
        if (!checkIn.has("code")) throw new ClubServer.Failure(400, "code is required");
        checkIn.addProperty("method", r.method);
        checkIns(server, r.param("memberId")).add(checkIn);
        return ok();
    }

    /** The member's check-ins, oldest first (created when absent). */
    public static JsonArray checkIns(ClubServer server, String memberId) {
        if (!server.data.has("location")) server.data.add("location", new JsonObject());
        JsonObject location = server.data.getAsJsonObject("location");
        if (!location.has("checkins")) location.add("checkins", new JsonObject());
        JsonObject all = location.getAsJsonObject("checkins");
        if (!all.has(memberId)) all.add(memberId, new JsonArray());
        return all.getAsJsonArray(memberId);
    }

    /** On the property while some zone entered (POST) has not been left (PUT) since. */
    public static boolean onProperty(ClubServer server, String memberId) {
        Set<String> inside = new HashSet<>();
        for (JsonElement e : checkIns(server, memberId)) {
            JsonObject checkIn = e.getAsJsonObject();
            String code = checkIn.get("code").getAsString();
            if ("POST".equals(checkIn.get("method").getAsString())) inside.add(code);
            else inside.remove(code);
        }
        return !inside.isEmpty();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }
}
