/*
 * Stand-in server endpoints (see ClubServer): friendships for "who's at the club". Friendships are kept
 * under data.json "watc" -> "friendships" as {id, requester, addressee, status pending|mutual,
 * socialGroupId} (ids are never reused: "lastId"); a friend is on the property while their check-ins say they
 * are in a zone (LocationApi's "present"). Friends chat in a group of two, kept with the other social groups
 * (data.json "groups", see GroupsApi); a mutual friendship of the seed gets its group when it is first listed.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WatcApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
        int lastId = 0;
        for (JsonElement e : friendships(server)) lastId = Math.max(lastId, e.getAsJsonObject().get("id").getAsInt());
        server.data.getAsJsonObject("watc").addProperty("lastId", lastId);
        server.route("GET", "golfers/{golferId}/friendships", r -> list(server, r));
        server.route("POST", "golfers/{golferId}/friendships", r -> create(server, r));
        server.route("PUT", "golfers/{golferId}/friendships/{id}/accept", r -> accept(server, r));
        server.route("PUT", "golfers/{golferId}/friendships/{id}/decline", r -> decline(server, r));
        server.route("DELETE", "golfers/{golferId}/friendships/{id}", r -> delete(server, r));
    }

    private static JsonArray friendships(ClubServer server) {
        if (!server.data.has("watc")) server.data.add("watc", new JsonObject());
        JsonObject watc = server.data.getAsJsonObject("watc");
        if (!watc.has("friendships")) watc.add("friendships", new JsonArray());
        return watc.getAsJsonArray("friendships");
    }

    private static JsonObject member(ClubServer server, String memberId) {
        for (JsonElement e : server.data.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("memberId").getAsString().equals(memberId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean onProperty(ClubServer server, String memberId) {
        JsonObject location = server.data("location");
        return location.has("present") && location.getAsJsonObject("present").has(memberId);
    }

    private static Object list(ClubServer server, ClubServer.Request r) {
        String golferId = r.param("golferId");
        boolean onPropertyOnly = "true".equals(r.query.get("onProperty"));
        JsonArray mutual = new JsonArray(), sent = new JsonArray(), received = new JsonArray();
        int total = 0;
        for (JsonElement e : friendships(server)) {
            JsonObject f = e.getAsJsonObject();
            String requester = str(f, "requester"), addressee = str(f, "addressee");
            if (!golferId.equals(requester) && !golferId.equals(addressee)) continue;
            total++;
            String other = golferId.equals(requester) ? addressee : requester;
            if (onPropertyOnly && !onProperty(server, other)) continue;
            if ("mutual".equals(str(f, "status")) && !f.has("socialGroupId"))
                f.addProperty("socialGroupId", pairGroup(server, requester, addressee));
            JsonObject item = new JsonObject();
            JsonObject m = member(server, other);
            item.addProperty("id", f.get("id").getAsInt());
            item.addProperty("golfer_id", Integer.parseInt(other));
            item.add("social_group_id", f.get("socialGroupId"));
            item.addProperty("first_name", m == null ? null : str(m, "firstName"));
            item.addProperty("last_name", m == null ? null : str(m, "lastName"));
            item.addProperty("avatar_url", m == null ? null : str(m, "avatarUrl"));
            if ("mutual".equals(str(f, "status"))) mutual.add(item);
            else if (golferId.equals(requester)) sent.add(item);
            else received.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_friendship_count", total);
        answer.add("mutual", mutual);
        answer.add("sent_pending", sent);
        answer.add("received_pending", received);
        return answer;
    }

    private static Object create(ClubServer server, ClubServer.Request r) {
        String golferId = r.param("golferId"), friendId = null;
        for (String pair : r.text().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("friend_golfer_id")) friendId = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        if (friendId == null || member(server, friendId) == null) throw new ClubServer.Failure(404, "no such member");
        if (friendId.equals(golferId)) throw new ClubServer.Failure(409, "a member cannot befriend themselves");
        JsonArray all = friendships(server);
        JsonObject watc = server.data.getAsJsonObject("watc");
        int nextId = watc.get("lastId").getAsInt() + 1;
        for (JsonElement e : all) {
            JsonObject f = e.getAsJsonObject();
            if ((golferId.equals(str(f, "requester")) && friendId.equals(str(f, "addressee")))
                    || (friendId.equals(str(f, "requester")) && golferId.equals(str(f, "addressee")))) {
                throw new ClubServer.Failure(409, "friendship exists");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId);
        watc.addProperty("lastId", nextId);
        f.addProperty("requester", golferId);
        f.addProperty("addressee", friendId);
        f.addProperty("status", "pending");
        friendships(server).add(f);
        return null;
    }

    /** The friendship {id} of the golfer; 404 when there is none. */
    private static JsonObject find(ClubServer server, ClubServer.Request r) {
        String golferId = r.param("golferId");
        for (JsonElement e : friendships(server)) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("id").getAsInt() == r.intParam("id")
                    && (golferId.equals(str(f, "requester")) || golferId.equals(str(f, "addressee")))) return f;
        }
        throw new ClubServer.Failure(404, "no such friendship");
    }

    /** A request can be answered only by the member it was sent to. */
    private static JsonObject receivedRequest(ClubServer server, ClubServer.Request r) {
        JsonObject f = find(server, r);
        if (!"pending".equals(str(f, "status")) || !r.param("golferId").equals(str(f, "addressee"))) {
            throw new ClubServer.Failure(403, "not a request to this member");
        }
        return f;
    }

    private static Object accept(ClubServer server, ClubServer.Request r) {
        JsonObject f = receivedRequest(server, r);
        f.addProperty("status", "mutual");
        f.addProperty("socialGroupId", pairGroup(server, str(f, "requester"), str(f, "addressee")));
        return null;
    }

    private static Object decline(ClubServer server, ClubServer.Request r) {
        friendships(server).remove(receivedRequest(server, r));
        return null;
    }

    /** Cancels a request the golfer sent, or ends a mutual friendship. */
    private static Object delete(ClubServer server, ClubServer.Request r) {
        JsonObject f = find(server, r);
        if ("pending".equals(str(f, "status")) && !r.param("golferId").equals(str(f, "requester"))) {
            throw new ClubServer.Failure(403, "only the sender cancels a request");
        }
        friendships(server).remove(f);
        return null;
    }

    /** A group of the two friends, both joined, stored as GroupsApi stores groups; its id. */
    private static int pairGroup(ClubServer server, String a, String b) {
        if (!server.data.has("groups")) server.data.add("groups", new JsonObject());
        JsonObject state = server.data.getAsJsonObject("groups");
        for (String key : new String[]{"groups", "memberships"}) if (!state.has(key)) state.add(key, new JsonArray());
        int id = 0;
        for (JsonElement e : state.getAsJsonArray("groups")) id = Math.max(id, e.getAsJsonObject().get("social_group_id").getAsInt());
        JsonObject group = new JsonObject();
        group.addProperty("social_group_id", ++id);
        group.addProperty("group_name", firstName(server, a) + " & " + firstName(server, b));
        group.add("group_description", JsonNull.INSTANCE);
        group.addProperty("created_by", a);
        state.getAsJsonArray("groups").add(group);
        String now = new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(new Date());
        for (String memberId : new String[]{a, b}) {
            JsonObject m = new JsonObject();
            m.addProperty("social_group_id", id);
            m.addProperty("member_id", memberId);
            m.add("invited_at_local", JsonNull.INSTANCE);
            m.addProperty("joined_at_local", now);
            m.addProperty("is_muted", false);
            m.addProperty("last_read", 0);
            state.getAsJsonArray("memberships").add(m);
        }
        return id;
    }

    private static String firstName(ClubServer server, String memberId) {
        JsonObject m = member(server, memberId);
        return m == null ? memberId : str(m, "firstName");
    }
}
