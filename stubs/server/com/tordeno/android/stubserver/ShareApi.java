/* Stand-in server endpoints (see ClubServer): sharing the club, profiles, cart orders and round check-ins. */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ShareApi implements ClubServer.Api {
    /** Every share request answered: member_id and the user_identifier given out ("" when refused). */
    public final JsonArray shares = new JsonArray();
    /** Every cart order (refused while data.json share.orders_open is false): member_id, round_id (null without a round) and the posted body. */
    public final JsonArray orders = new JsonArray();
    /** Every check-in: member_id and the posted body. */
    public final JsonArray checkIns = new JsonArray();

    public static ShareApi current;

    @Override
    public void register(ClubServer server) {
        current = this;

        // a new user identifier for the person the member shares the club with, and the e-mail templates;
        // an empty identifier once the member has used up share.limit identifiers
        server.route("POST", "golfers/{memberId}/sharethisclub", r -> {
            JsonObject share = server.data("share");
            String memberId = r.param("memberId");
            int used = 0;
            for (int i = 0; i < shares.size(); i++) {
                JsonObject s = shares.get(i).getAsJsonObject();
                if (s.get("member_id").getAsString().equals(memberId) && !s.get("user_identifier").getAsString().isEmpty()) used++;
            }
            String identifier = used < share.get("limit").getAsInt() ? memberId + "-" + (shares.size() + 1) : "";
            JsonObject record = new JsonObject();
            record.addProperty("member_id", memberId);
            record.addProperty("user_identifier", identifier);
            shares.add(record);

            JsonObject answer = new JsonObject();
            answer.addProperty("id", shares.size());
            answer.addProperty("user_identifier", identifier);
            answer.addProperty("email_subject", share.get("email_subject").getAsString());
            answer.addProperty("email_body", share.get("email_body").getAsString());
            return answer;
        });

        // the banner shared with the club (a plain image of the club's colour)
        server.route("GET", "share/banner.png", r -> {
            BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x2E7D32));
            g.fillRect(0, 0, 120, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });

        // the member's profile: what was saved, else the directory's details
        server.route("GET", "golfers/{memberId}/profile", r -> {
            JsonObject saved = profiles(server).getAsJsonObject(r.param("memberId"));
            if (saved != null) return saved;
            JsonObject member = FoundationApi.member(server, r.param("memberId"));
            JsonObject profile = new JsonObject();
            profile.add("first_name", member.get("firstName"));
            profile.add("last_name", member.get("lastName"));
            profile.addProperty("email", "");
            profile.addProperty("phone", "");
            return profile;
        });
        server.route("PUT", "golfers/{memberId}/profile", r -> {
            FoundationApi.member(server, r.param("memberId"));
            JsonObject profile = r.json();
            profiles(server).add(r.param("memberId"), profile);
            return profile;
        });

        server.route("POST", "golfers/{memberId}/order", r -> order(server, r, null));
        server.route("POST", "golfers/{memberId}/rounds/{roundId}/order", r -> order(server, r, r.param("roundId")));

        server.route("POST", "golfers/{memberId}/check_in", r -> {
            JsonObject record = new JsonObject();
            record.addProperty("id", checkIns.size() + 1);
            record.addProperty("member_id", r.param("memberId"));
            record.add("check_in", r.json());
            checkIns.add(record);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", record.get("id").getAsInt());
            return answer;
        });
    }

    private static JsonObject profiles(ClubServer server) {
        JsonObject share = server.data("share");
        if (!share.has("profiles")) share.add("profiles", new JsonObject());
        return share.getAsJsonObject("profiles");
    }

    private Object order(ClubServer server, ClubServer.Request r, String roundId) {
        if (!server.data("share").get("orders_open").getAsBoolean()) throw new ClubServer.Failure(503, "the kitchen is closed");
        JsonObject body = r.json();
        if (!body.has("items") || body.getAsJsonArray("items").size() == 0) {
            throw new ClubServer.Failure(400, "an order needs items");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", orders.size() + 1);
        record.addProperty("member_id", r.param("memberId"));
        record.addProperty("round_id", roundId);
        record.add("order", body);
        orders.add(record);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("id", record.get("id").getAsInt());
        return answer;
    }
}
