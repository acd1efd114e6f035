/*
 * Stand-in server endpoints (see ClubServer) of the social groups: the club directory (from the top-level
 * "members"), groups with their memberships (joined or invited, muted, last message read), invitations,
 * chat messages and group pictures. State lives under data.json "groups": "groups", "memberships", "messages".
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class GroupsApi implements ClubServer.Api {
    static final String BASE = "http://127.0.0.1:" + ClubServer.PORT + "/";
    private ClubServer server;

    @Override
    public void register(ClubServer server) {
        this.server = server;
        server.route("GET", "clients/{clientId}/directory", r -> directory(r.param("clientId")));
        server.route("GET", "golfers/{golferId}/socialgroups", r -> listGroups(r.param("golferId")));
        server.route("POST", "golfers/{golferId}/socialgroups", this::createGroup);
        server.route("GET", "golfers/{golferId}/socialgroups/{groupId}", r -> {
            JsonArray list = new JsonArray();
            list.add(view(membership(r, false), group(r.intParam("groupId"))));
            return list;
        });
        server.route("DELETE", "golfers/{golferId}/socialgroups/{groupId}", r -> {
            JsonObject m = membership(r, true);
            memberships().remove(m);
            system(r.intParam("groupId"), name(r.param("golferId")) + " left the group");
            return new JsonObject();
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/invites/{inviteeId}", r -> {
            membership(r, true);
            invite(r.intParam("groupId"), r.param("inviteeId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", r.intParam("groupId"));
            return answer;
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/invites", r -> {
            membership(r, true);
            JsonArray ids = ClubServer.GSON.fromJson(r.text(), JsonArray.class);
            for (JsonElement id : ids) invite(r.intParam("groupId"), id.getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("invited", ids.size());
            return answer;
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/accept", r -> {
            JsonObject m = invitation(r);
            m.addProperty("joined_at_local", now());
            system(r.intParam("groupId"), name(r.param("golferId")) + " joined the group");
            return new JsonObject();
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/ignore", r -> {
            memberships().remove(invitation(r));
            return new JsonObject();
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/mute", r -> mute(r, true));
        server.route("DELETE", "golfers/{golferId}/socialgroups/{groupId}/mute", r -> mute(r, false));
        server.route("GET", "golfers/{golferId}/socialgroups/{groupId}/members", r -> {
            membership(r, true);
            JsonArray list = new JsonArray();
            for (JsonObject m : of(memberships(), r.intParam("groupId")))
                if (joined(m)) list.add(sender(m.get("member_id").getAsString()));
            return list;
        });
        server.route("DELETE", "golfers/{golferId}/socialgroups/{groupId}/members/{memberId}", r -> {
            membership(r, true);
            JsonObject target = find(r.intParam("groupId"), r.param("memberId"));
            if (target == null) throw new ClubServer.Failure(404, "not in the group");
            memberships().remove(target);
            if (joined(target)) system(r.intParam("groupId"), name(r.param("memberId")) + " was removed from the group");
            return new JsonObject();
        });
        server.route("GET", "golfers/{golferId}/socialgroups/{groupId}/messages", r -> {
            JsonObject m = membership(r, true);
            List<JsonObject> messages = of(messages(), r.intParam("groupId"));
            if (!messages.isEmpty()) m.addProperty("last_read", messages.get(messages.size() - 1).get("social_group_message_id").getAsInt());
            JsonArray list = new JsonArray();
            messages.forEach(list::add);
            return list;
        });
        server.route("POST", "golfers/{golferId}/socialgroups/{groupId}/messages", r -> {
            JsonObject m = membership(r, true);
            JsonObject body = r.json();
            String text = body.has("message_text") && !body.get("message_text").isJsonNull() ? body.get("message_text").getAsString().trim() : "";
            if (text.isEmpty()) throw new ClubServer.Failure(400, "message_text is required");
            JsonObject message = message(r.intParam("groupId"), "text", text, r.param("golferId"));
            m.addProperty("last_read", message.get("social_group_message_id").getAsInt());
            return message;
        });
        server.route("GET", "socialgroups/{groupId}/picture", r -> {
            JsonObject g = group(r.intParam("groupId"));
            if (!g.has("picture")) throw new ClubServer.Failure(404, "no picture");
            return Base64.getDecoder().decode(g.get("picture").getAsString());
        });
        server.route("GET", "socialgroups/images/{name}", r -> image(r.param("name")));
    }

    private JsonObject state() {
        if (!server.data.has("groups")) server.data.add("groups", new JsonObject());
        JsonObject s = server.data.getAsJsonObject("groups");
        for (String key : new String[]{"groups", "memberships", "messages"}) if (!s.has(key)) s.add(key, new JsonArray());
        return s;
    }

    private JsonArray groups() { return state().getAsJsonArray("groups"); }
    private JsonArray memberships() { return state().getAsJsonArray("memberships"); }
    private JsonArray messages() { return state().getAsJsonArray("messages"); }

    private static List<JsonObject> of(JsonArray array, int groupId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) if (e.getAsJsonObject().get("social_group_id").getAsInt() == groupId) list.add(e.getAsJsonObject());
        return list;
    }

    private static boolean joined(JsonObject m) {
        return m.has("joined_at_local") && !m.get("joined_at_local").isJsonNull();
    }

    private static String now() {
        return new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(new Date());
    }

    private JsonObject member(String memberId) {
        for (JsonElement e : server.data.getAsJsonArray("members"))
            if (e.getAsJsonObject().get("memberId").getAsString().equals(memberId)) return e.getAsJsonObject();
        throw new ClubServer.Failure(404, "unknown member " + memberId);
    }

    private String name(String memberId) {
        return member(memberId).get("firstName").getAsString();
    }

    private JsonObject sender(String memberId) {
        JsonObject m = member(memberId), s = new JsonObject();
        s.addProperty("member_id", memberId);
        s.addProperty("first_name", m.get("firstName").getAsString());
        s.addProperty("last_name", m.get("lastName").getAsString());
        s.add("avatar_path", m.get("avatarPath"));
        return s;
    }

    private Object directory(String clientId) {
        if (!server.data.getAsJsonObject("client").get("clientId").getAsString().equals(clientId))
            throw new ClubServer.Failure(404, "unknown client " + clientId);
        JsonObject answer = new JsonObject();
        answer.add("raw", server.data.getAsJsonArray("members").deepCopy());
        return answer;
    }

    private JsonObject group(int groupId) {
        for (JsonElement e : groups()) if (e.getAsJsonObject().get("social_group_id").getAsInt() == groupId) return e.getAsJsonObject();
        throw new ClubServer.Failure(404, "no group " + groupId);
    }

    private JsonObject find(int groupId, String memberId) {
        for (JsonObject m : of(memberships(), groupId)) if (m.get("member_id").getAsString().equals(memberId)) return m;
        return null;
    }

    /** The caller's membership of the group in the path; joinedOnly refuses invitations. */
    private JsonObject membership(ClubServer.Request r, boolean joinedOnly) {
        group(r.intParam("groupId"));
        JsonObject m = find(r.intParam("groupId"), r.param("golferId"));
        if (m == null || (joinedOnly && !joined(m))) throw new ClubServer.Failure(403, "not a member of the group");
        return m;
    }

    private JsonObject invitation(ClubServer.Request r) {
        JsonObject m = membership(r, false);
        if (joined(m)) throw new ClubServer.Failure(409, "already a member");
        return m;
    }

    private void invite(int groupId, String memberId) {
        member(memberId);
        if (find(groupId, memberId) != null) return;
        JsonObject m = new JsonObject();
        m.addProperty("social_group_id", groupId);
        m.addProperty("member_id", memberId);
        m.addProperty("invited_at_local", now());
        m.addProperty("is_muted", false);
        m.addProperty("last_read", 0);
        memberships().add(m);
    }

    private Object mute(ClubServer.Request r, boolean muted) {
        membership(r, true).addProperty("is_muted", muted);
        return new JsonObject();
    }

    private JsonObject message(int groupId, String type, String text, String senderId) {
        int id = 0;
        for (JsonElement e : messages()) id = Math.max(id, e.getAsJsonObject().get("social_group_message_id").getAsInt());
        JsonObject message = new JsonObject();
        message.addProperty("social_group_id", groupId);
        message.addProperty("social_group_message_id", id + 1);
        message.addProperty("message_type", type);
        message.addProperty("message_text", text);
        if (senderId != null) {
            JsonObject sender = sender(senderId);
            message.addProperty("sent_by_id", senderId);
            message.add("sent_by_first_name", sender.get("first_name"));
            message.add("sent_by_last_name", sender.get("last_name"));
            message.add("sent_by", sender);
        }
        message.addProperty("sent_at", System.currentTimeMillis() / 1000);
        message.addProperty("sent_at_local", now());
        messages().add(message);
        return message;
    }

    private void system(int groupId, String text) {
        message(groupId, "system", text, null);
    }

    /** The group as the member sees it (SocialGroup's JSON). */
    private JsonObject view(JsonObject m, JsonObject g) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"social_group_id", "group_name", "group_description"}) v.add(key, g.get(key));
        v.add("avatar_url", g.has("picture") ? new com.google.gson.JsonPrimitive(BASE + "socialgroups/" + g.get("social_group_id") + "/picture") : null);
        v.add("is_muted", m.get("is_muted"));
        v.add("invited_at_local", m.get("invited_at_local"));
        v.add("joined_at_local", m.get("joined_at_local"));
        int count = 0, unread = 0;
        for (JsonObject other : of(memberships(), g.get("social_group_id").getAsInt())) if (joined(other)) count++;
        v.addProperty("member_count", count);
        JsonObject last = null;
        for (JsonObject message : of(messages(), g.get("social_group_id").getAsInt())) {
            if (!"system".equals(message.get("message_type").getAsString())) last = message;
            boolean mine = message.has("sent_by_id") && message.get("sent_by_id").getAsString().equals(m.get("member_id").getAsString());
            if (joined(m) && !mine && message.get("social_group_message_id").getAsInt() > m.get("last_read").getAsInt()) unread++;
        }
        v.addProperty("unread_count", unread);
        if (last != null && joined(m)) {
            v.add("last_message_body", "attachment".equals(last.get("message_type").getAsString()) ? new com.google.gson.JsonPrimitive("Photo") : last.get("message_text"));
            v.add("last_message_sender_first_name", last.get("sent_by_first_name"));
        }
        return v;
    }

    private Object listGroups(String golferId) {
        member(golferId);
        JsonArray list = new JsonArray();
        for (JsonElement e : memberships()) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("member_id").getAsString().equals(golferId)) list.add(view(m, group(m.get("social_group_id").getAsInt())));
        }
        return list;
    }

    private Object createGroup(ClubServer.Request r) {
        String golferId = r.param("golferId");
        member(golferId);
        String name, description, picture = null;
        if (r.contentType.startsWith("multipart/")) {
            Map<String, String> parts = r.parts();
            name = parts.get("group_name");
            description = parts.get("group_description");
            if (parts.containsKey("picture"))
                picture = Base64.getEncoder().encodeToString(parts.get("picture").getBytes(StandardCharsets.ISO_8859_1));
        } else {
            JsonObject body = r.json();
            name = body.has("group_name") && !body.get("group_name").isJsonNull() ? body.get("group_name").getAsString() : null;
            description = body.has("group_description") && !body.get("group_description").isJsonNull() ? body.get("group_description").getAsString() : null;
        }
        if (name == null || name.trim().isEmpty()) throw new ClubServer.Failure(400, "group_name is required");
        int id = 0;
        for (JsonElement e : groups()) id = Math.max(id, e.getAsJsonObject().get("social_group_id").getAsInt());
        JsonObject g = new JsonObject();
        g.addProperty("social_group_id", id + 1);
        g.addProperty("group_name", name);
        g.addProperty("group_description", description == null || description.isEmpty() ? null : description);
        g.addProperty("created_by", golferId);
        if (picture != null) g.addProperty("picture", picture);
        groups().add(g);
        invite(id + 1, golferId);
        find(id + 1, golferId).addProperty("joined_at_local", now());
        system(id + 1, name(golferId) + " created the group");
        find(id + 1, golferId).addProperty("last_read", messages().size() == 0 ? 0 : messages().get(messages().size() - 1).getAsJsonObject().get("social_group_message_id").getAsInt());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id + 1);
        return answer;
    }

    /** A plain coloured PNG (seed messages' attachments, experience pictures), its colour from the name. */
    static byte[] image(String name) throws java.io.IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
