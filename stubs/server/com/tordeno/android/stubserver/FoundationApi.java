/* Stand-in server endpoints (see ClubServer): the app's config, version check, analytics and member state. */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class FoundationApi implements ClubServer.Api {
    /** The club's published config: the app's bundled one, with the changes data.json "config" makes per environment. */
    private static final String BUNDLED_CONFIG = "src/main/res/raw/config.json";

    @Override
    public void register(ClubServer server) {
        JsonObject data = server.data("foundation");
        server.route("GET", "clients/{clientId}/config/{env}.json", r -> {
            JsonObject config;
            try (FileReader in = new FileReader(BUNDLED_CONFIG)) {
                config = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException e) {
                throw new ClubServer.Failure(500, e.toString());
            }
            String env = r.param("env");
            if (!data.getAsJsonObject("config").has(env))
                throw new ClubServer.Failure(404, "no config " + env);
            for (Map.Entry<String, JsonElement> change : data.getAsJsonObject("config").getAsJsonObject(env).entrySet())
                config.add(change.getKey(), change.getValue());
            JsonObject answer = new JsonObject();
            answer.add("config", config);
            answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return answer;
        });
        server.route("GET", "clients/{clientId}/app_version", r -> {
            JsonObject latest = data.getAsJsonObject("appVersions").getAsJsonObject(r.query.get("platform"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", latest != null && compare(latest.get("version").getAsString(), r.query.get("version")) > 0);
            answer.addProperty("url", latest == null ? null : latest.get("url").getAsString());
            return answer;
        });
        server.route("POST", "golfers/analytics/secure", r -> {
            data.getAsJsonArray("analytics").add(r.json());
            return ok();
        });
        server.route("POST", "golfers/{memberId}/appinfo", r -> {
            JsonObject report = r.json();
            report.addProperty("memberId", r.param("memberId"));
            data.getAsJsonArray("appReports").add(report);
            return ok();
        });
        server.route("GET", "golfers/{memberId}/appstate", r -> member(server, r.param("memberId")));
        server.route("GET", "golfers/{memberId}/groups", r -> {
            member(server, r.param("memberId"));
            JsonElement groups = data.getAsJsonObject("memberGroups").get(r.param("memberId"));
            return groups == null ? new JsonObject() : groups;
        });
        server.route("GET", "golfers/{memberId}/hid_check", r -> {
            member(server, r.param("memberId"));
            JsonObject answer = new JsonObject();
            JsonElement code = data.getAsJsonObject("hidInvitations").get(r.param("memberId"));
            answer.add("invitationCode", code);
            return answer;
        });
    }

    /** The member with that id, or a 404. */
    static JsonObject member(ClubServer server, String memberId) {
        for (JsonElement m : server.data.getAsJsonArray("members"))
            if (m.getAsJsonObject().get("memberId").getAsString().equals(memberId))
                return m.getAsJsonObject();
        throw new ClubServer.Failure(404, "no member " + memberId);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** Compares dotted version numbers: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }
}
