/*
 * Stand-in server endpoints (see ClubServer) of the interest groups: the club's groups from data.json
 * "interests"."groups" (each saying whether it affects the app's features), the members' choices stored
 * in "interests"."members" (member id -> ids of the groups joined); and the experiences' pictures.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InterestsApi implements ClubServer.Api {
    private ClubServer server;

    @Override
    public void register(ClubServer server) {
        this.server = server;
        server.route("GET", "experiences/images/{name}", r -> GroupsApi.image(r.param("name")));
        server.route("GET", "clients/{clientId}/golfers/{golferId}/interestgroups", r -> {
            client(r.param("clientId"));
            JsonArray joined = joined(r.param("golferId")), list = new JsonArray();
            for (JsonElement e : groups()) {
                JsonObject g = e.getAsJsonObject(), item = new JsonObject();
                item.add("id", g.get("id"));
                item.add("name", g.get("name"));
                item.add("description", g.get("description"));
                item.addProperty("inGroup", joined.contains(g.get("id")));
                list.add(item);
            }
            return list;
        });
        server.route("POST", "clients/{clientId}/golfers/{golferId}/interestgroups", r -> {
            client(r.param("clientId"));
            JsonArray joined = joined(r.param("golferId")), chosen = new JsonArray();
            boolean featureAffected = false;
            for (JsonElement e : ClubServer.GSON.fromJson(r.text(), JsonArray.class)) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = group(item.get("id").getAsInt());
                boolean in = item.has("inGroup") && item.get("inGroup").getAsBoolean();
                if (in) chosen.add(g.get("id"));
                if (in != joined.contains(g.get("id")) && g.has("affectsFeatures") && g.get("affectsFeatures").getAsBoolean())
                    featureAffected = true;
            }
            state().getAsJsonObject("members").add(r.param("golferId"), chosen);
            JsonObject answer = new JsonObject();
            answer.addProperty("featureAffected", featureAffected);
            return answer;
        });
    }

    private JsonObject state() {
        if (!server.data.has("interests")) server.data.add("interests", new JsonObject());
        JsonObject s = server.data.getAsJsonObject("interests");
        if (!s.has("groups")) s.add("groups", new JsonArray());
        if (!s.has("members")) s.add("members", new JsonObject());
        return s;
    }

    private JsonArray groups() { return state().getAsJsonArray("groups"); }

    private JsonArray joined(String golferId) {
        boolean known = false;
        for (JsonElement m : server.data.getAsJsonArray("members"))
            known |= m.getAsJsonObject().get("memberId").getAsString().equals(golferId);
        if (!known) throw new ClubServer.Failure(404, "unknown member " + golferId);
        JsonElement joined = state().getAsJsonObject("members").get(golferId);
        return joined == null ? new JsonArray() : joined.getAsJsonArray();
    }

    private JsonObject group(int id) {
        for (JsonElement e : groups()) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new ClubServer.Failure(404, "no interest group " + id);
    }

    private void client(String clientId) {
        if (!server.data.getAsJsonObject("client").get("clientId").getAsString().equals(clientId))
            throw new ClubServer.Failure(404, "unknown client " + clientId);
    }
}
