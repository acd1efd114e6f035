/*
 * Stand-in server endpoints (see ClubServer) for mobile keys shared with guests: the invites a member sends
 * (stored, listed, revoked) and the fingerprint match a guest's code is answered with, from the stored invites.
 * (A member's own HID invitation, hid_check, is served by FoundationApi from "foundation"."hidInvitations".)
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class KeysApi implements ClubServer.Api {
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @Override
    public void register(ClubServer server) {
        JsonObject keys = server.data("keys");
        if (!server.data.has("keys")) server.data.add("keys", keys);
        if (!keys.has("invites")) keys.add("invites", new JsonArray());
        JsonArray invites = keys.getAsJsonArray("invites");

        server.route("GET", "golfers/{memberId}/mobile_key_invites", r -> {
            JsonArray pending = new JsonArray();
            for (JsonElement e : invites) {
                JsonObject invite = e.getAsJsonObject();
                if (r.param("memberId").equals(str(invite, "host_golfer_id")) && "pending".equals(str(invite, "status")))
                    pending.add(invite);
            }
            return pending;
        });

        server.route("POST", "golfers/{memberId}/mobile_key_invites", r -> {
            JsonObject body = r.json();
            String first = str(body, "first_name"), last = str(body, "last_name"), contact = str(body, "contact");
            if (blank(first) || blank(last) || blank(contact))
                throw new ClubServer.Failure(400, "first_name, last_name and contact are required");
            Date start = date(str(body, "start_date")), end = date(str(body, "end_date"));
            if (start == null || end == null)
                throw new ClubServer.Failure(400, "start_date and end_date must be MM/dd/yyyy");
            long days = TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime() + TimeUnit.HOURS.toMillis(12));
            if (days < keys.get("minStayDays").getAsInt() || days > keys.get("maxStayDays").getAsInt())
                throw new ClubServer.Failure(400, "a stay of " + days + " days is not allowed");

            JsonObject answer = new JsonObject();
            answer.addProperty("first_name", first);
            answer.addProperty("last_name", last);
            for (JsonElement e : invites) {
                JsonObject invite = e.getAsJsonObject();
                Date otherEnd = date(str(invite, "end_date"));
                if ("pending".equals(str(invite, "status")) && contact.trim().equalsIgnoreCase(str(invite, "contact"))
                        && otherEnd != null && otherEnd.getTime() >= start.getTime()) {
                    answer.addProperty("error_code", 23001);
                    answer.addProperty("error_extra", String.valueOf(otherEnd.getTime() / 1000));
                    return answer;
                }
            }

            JsonObject invite = new JsonObject();
            int id = 1;
            for (JsonElement e : invites) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            String code = newCode();
            invite.addProperty("id", id);
            invite.addProperty("host_golfer_id", r.param("memberId"));
            invite.addProperty("first_name", first);
            invite.addProperty("last_name", last);
            invite.addProperty("contact", contact.trim());
            invite.addProperty("start_date", str(body, "start_date"));
            invite.addProperty("end_date", str(body, "end_date"));
            invite.addProperty("custom_field_value", str(body, "custom_field_value"));
            invite.addProperty("code", code);
            invite.addProperty("url", "http://127.0.0.1:" + ClubServer.PORT + "/mki/" + code);
            invite.addProperty("status", "pending");
            invites.add(invite);

            answer.addProperty("error_code", 0);
            answer.addProperty("url", str(invite, "url"));
            return answer;
        });

        server.route("DELETE", "golfers/{memberId}/mobile_key_invites/{inviteId}", r -> {
            for (JsonElement e : invites) {
                JsonObject invite = e.getAsJsonObject();
                if (invite.get("id").getAsInt() == r.intParam("inviteId")
                        && r.param("memberId").equals(str(invite, "host_golfer_id")) && "pending".equals(str(invite, "status"))) {
                    invite.addProperty("status", "revoked");
                    return null;
                }
            }
            throw new ClubServer.Failure(404, "no pending invite " + r.param("inviteId"));
        });

        server.route("POST", "clients/{clientId}/fingerprint_match", r -> {
            String code = str(r.json(), "guest_code");
            for (JsonElement e : invites) {
                JsonObject invite = e.getAsJsonObject();
                if ("pending".equals(str(invite, "status")) && code != null && code.trim().equalsIgnoreCase(str(invite, "code")))
                    return match(server, invite);
            }
            throw new ClubServer.Failure(404, "no invite for this code");
        });
    }

    /** The invite as the guest's app reads it (FingerprintMatchResponse). */
    private static JsonObject match(ClubServer server, JsonObject invite) {
        JsonObject match = new JsonObject();
        match.addProperty("invite_type", "mki");
        match.addProperty("golfer_id", invite.get("id").getAsInt());
        match.addProperty("host_golfer_id", Integer.parseInt(str(invite, "host_golfer_id")));
        for (JsonElement m : server.data.getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            if (str(invite, "host_golfer_id").equals(str(member, "memberId"))) {
                match.addProperty("host_first_name", str(member, "firstName"));
                match.addProperty("host_last_name", str(member, "lastName"));
            }
        }
        match.addProperty("invitee_username", str(invite, "contact"));
        match.addProperty("invitee_password_matches_username", true);
        match.addProperty("additional_invitation_allowance", 0);
        match.addProperty("start_date", str(invite, "start_date"));
        match.addProperty("end_date", str(invite, "end_date"));
        match.addProperty("notes", str(invite, "custom_field_value"));
        match.addProperty("~referring_link", str(invite, "url"));
        return match;
    }

    private static String newCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        return code.toString();
    }

    private static Date date(String text) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
