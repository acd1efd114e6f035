/*
 * Stand-in server endpoints (see ClubServer) for club activity sessions: the sessions of data.json "activities"
 * (times given as days from today and a time of day), the signups, waitlist entries and cancellations stored
 * in it; counts, free spots, rosters and each member's state are computed from them.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves club activity sessions from the shared "activities" JSON: register() resolves each
 * session's relative start into epoch seconds and then binds the routes, so it must run before any
 * handler. Every handler finds its session through session(), and the signups, waitlist and
 * cancellations arrays link to a session only by activity_session_id. Read endpoints build new
 * objects or deep copies, while signup, joinWaitlist and cancel edit the stored arrays in place.
 * All times are compared as epoch seconds in the default time zone.
 */
public class ActivitiesApi implements ClubServer.Api {
    /**
     * Path template whose activityId and sessionId are read by session(); memberId picks the
     * member's entries.
     */
    private static final String SESSION = "golfers/{memberId}/activities/{activityId}/sessions/{sessionId}";
    private JsonObject state;
    private ClubServer server;

    @Override
    public void register(ClubServer server) {
        this.server = server;
        state = server.data("activities");
        // Gson's getAsJsonArray gives null for a missing key, so each list is created empty here
        // and later handlers can iterate and add without checks.
        for (String list : new String[]{"sessions", "signups", "waitlist", "cancellations"})
            if (!state.has(list)) state.add(list, new JsonArray());
        // Taken once, so session times are relative to the day the server registered. Example:
        // day_offset 2, time "18:30", signup_opens_hours_before 48 gives starts_at at 18:30 two
        // days on, and signup_starts_at 172800 seconds earlier, at 18:30 today.
        long today = startOfToday();
        for (JsonElement e : state.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            // The time must have an hour and a minute separated by a colon. Seconds are already
            // zero from startOfToday.
            String[] hm = s.get("time").getAsString().split(":");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(today);
            c.add(Calendar.DAY_OF_MONTH, s.get("day_offset").getAsInt());
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            long startsAt = c.getTimeInMillis() / 1000;
            s.addProperty("starts_at", startsAt);
            s.addProperty("signup_starts_at", startsAt - s.get("signup_opens_hours_before").getAsLong() * 3600);
        }

        server.route("GET", "golfers/{memberId}/activity_sessions", this::listSessions);
        // Passes the newsfeed query value through, while the /all route passes null so both kinds
        // are listed.
        server.route("GET", "golfers/{memberId}/activity_sessions/mine", r -> mySessions(r, r.query.get("newsfeed")));
        server.route("GET", "golfers/{memberId}/activity_sessions/mine/all", r -> mySessions(r, null));
        server.route("GET", SESSION + "/spots", this::spots);
        server.route("GET", SESSION + "/roster", this::roster);
        server.route("POST", SESSION + "/signup", this::signup);
        server.route("POST", SESSION + "/waitlist", this::joinWaitlist);
        server.route("DELETE", SESSION + "/signup", r -> cancel(r, "signups"));
        server.route("DELETE", SESSION + "/waitlist", r -> cancel(r, "waitlist"));
    }

    /**
     * Midnight in the default time zone, in milliseconds; callers divide by 1000.
     */
    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Short day without leading zeros, in the default time zone.
     */
    private static String day(long epochSeconds) {
        return new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date(epochSeconds * 1000));
    }

    // ---- state ----

    private JsonObject session(ClubServer.Request r) {
        for (JsonElement e : state.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            // A session must match both path ids; otherwise the request fails with 404.
            if (s.get("activity_session_id").getAsInt() == r.intParam("sessionId")
                    && s.get("activity_id").getAsInt() == r.intParam("activityId")) return s;
        }
        throw new ClubServer.Failure(404, "no session " + r.param("sessionId"));
    }

    /**
     * Returns every member's entries for the session, in stored order, as a new list, so callers
     * may change the array while looping over it.
     */
    private List<JsonObject> entries(String list, JsonObject session) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(list))
            if (e.getAsJsonObject().get("activity_session_id").getAsInt() == session.get("activity_session_id").getAsInt())
                found.add(e.getAsJsonObject());
        return found;
    }

    private JsonObject entryOf(String list, JsonObject session, String memberId) {
        // The first entry of the member, or null when there is none.
        for (JsonObject e : entries(list, session))
            if (e.get("member_id").getAsString().equals(memberId)) return e;
        return null;
    }

    /** People booked: the sum of the party sizes. */
    private int signupCount(JsonObject session) {
        int count = 0;
        // Example: signups with party sizes 2 and 3 count as 5.
        for (JsonObject e : entries("signups", session)) count += e.get("party_size").getAsInt();
        return count;
    }

    private boolean isFull(JsonObject session) {
        // Full once the count reaches the limit; with max_signups 4, a count of 4 is full.
        return signupCount(session) >= session.get("max_signups").getAsInt();
    }

    /**
     * Lists the session's cells minus those held by signups. A session without cells gives an
     * empty list, and waitlist entries never hold a cell.
     */
    private List<String> freeCells(JsonObject session) {
        List<String> free = new ArrayList<>();
        if (!session.has("cells")) return free;
        for (JsonElement cell : session.getAsJsonArray("cells")) free.add(cell.getAsString());
        for (JsonObject e : entries("signups", session))
            if (e.has("cell_identifier") && !e.get("cell_identifier").isJsonNull()) free.remove(e.get("cell_identifier").getAsString());
        return free;
    }

    /**
     * Null both for a missing key and for an explicit JSON null.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * A null or empty filter accepts every session; otherwise a match on any one comma-separated
     * tag is enough. The parts are not trimmed, and a session without tags fails a non-empty
     * filter.
     */
    private static boolean hasTag(JsonObject session, String tags) {
        if (tags == null || tags.isEmpty()) return true;
        List<String> wanted = Arrays.asList(tags.split(","));
        if (session.has("tags")) for (JsonElement t : session.getAsJsonArray("tags"))
            if (wanted.contains(t.getAsString())) return true;
        return false;
    }

    /**
     * Keys copied into each mySessions row; a key missing from the session comes out as JSON null.
     */
    private static final String[] SHOWN = {"activity_id", "activity_session_id", "activity_name", "activity_description",
            "resource_name", "resource_avatar_url", "starts_at", "attendees_public", "is_newsfeed"};

    // ---- endpoints ----

    private Object listSessions(ClubServer.Request r) {
        String member = r.param("memberId");
        // With weeks missing or 0 there is no upper bound. Example: weeks=2 sets until 1209600
        // seconds after today's midnight, exclusive.
        int weeks = Integer.parseInt(r.query.getOrDefault("weeks", "0"));
        long from = startOfToday() / 1000, until = from + weeks * 7L * 86400;
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            long startsAt = s.get("starts_at").getAsLong();
            // Sessions that started before today's midnight are always left out.
            if (startsAt < from || (weeks > 0 && startsAt >= until) || !hasTag(s, r.query.get("tags"))) continue;
            // When instructor is given, sessions without an instructor_code are dropped.
            if (r.query.containsKey("instructor") && !r.query.get("instructor").equals(str(s, "instructor_code"))) continue;
            // Only the exact text "true" hides full sessions.
            if ("true".equals(r.query.get("hide_if_full")) && isFull(s)) continue;
            // A deep copy, so removing the internal keys leaves the stored session intact.
            JsonObject out = s.deepCopy();
            for (String internal : new String[]{"cells", "tags", "day_offset", "time", "signup_opens_hours_before"}) out.remove(internal);
            JsonObject mine = entryOf("signups", s, member);
            out.addProperty("in_my_activities", mine != null);
            // A null string is written as JSON null.
            out.addProperty("my_cell_identifier", mine == null ? null : str(mine, "cell_identifier"));
            out.addProperty("in_my_waitlist", entryOf("waitlist", s, member) != null);
            out.addProperty("signup_count", signupCount(s));
            out.addProperty("waitlist_count", entries("waitlist", s).size());
            out.addProperty("start_date_local", day(startsAt));
            out.addProperty("start_time_local", new SimpleDateFormat("h:mm a", Locale.US).format(new Date(startsAt * 1000)));
            sessions.add(out);
        }
        // Sorted by start, because the stored order is not guaranteed to be chronological.
        sessions.sort(Comparator.comparingLong(o -> o.get("starts_at").getAsLong()));
        JsonObject data = new JsonObject();
        data.add("sessions", ClubServer.GSON.toJsonTree(sessions));
        long today = startOfToday() / 1000;
        // The range runs from the first sorted session to the last, or is today twice when none
        // match.
        data.addProperty("start_date", day(sessions.isEmpty() ? today : sessions.get(0).get("starts_at").getAsLong()));
        data.addProperty("end_date", day(sessions.isEmpty() ? today : sessions.get(sessions.size() - 1).get("starts_at").getAsLong()));
        return data;
    }

    /** The member's signups and waitlist entries; newsfeed "true"/"false" picks newsfeed items or sessions, null both. */
    private Object mySessions(ClubServer.Request r, String newsfeed) {
        String member = r.param("memberId");
        List<JsonObject> booked = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            boolean isNewsfeed = s.has("is_newsfeed") && s.get("is_newsfeed").getAsBoolean();
            // Boolean.parseBoolean reads anything other than "true" (any case) as false, so an
            // unknown value selects non-newsfeed sessions.
            if ((newsfeed != null && Boolean.parseBoolean(newsfeed) != isNewsfeed) || !hasTag(s, r.query.get("tags"))) continue;
            // Adds one row per list the member is in, marked by waitlisted.
            for (String list : new String[]{"signups", "waitlist"}) {
                JsonObject entry = entryOf(list, s, member);
                if (entry == null) continue;
                JsonObject out = new JsonObject();
                for (String key : SHOWN) out.add(key, s.get(key));
                out.addProperty("is_newsfeed", isNewsfeed);
                out.addProperty("cancel_window_hours", s.get("cancel_window_hours").getAsInt());
                out.addProperty("cell_identifier", str(entry, "cell_identifier"));
                out.addProperty("party_size", entry.get("party_size").getAsInt());
                out.addProperty("waitlisted", list.equals("waitlist"));
                booked.add(out);
            }
        }
        booked.sort(Comparator.comparingLong(o -> o.get("starts_at").getAsLong()));
        return booked;
    }

    private Object spots(ClubServer.Request r) {
        // Returns the free cell names as a plain list.
        return freeCells(session(r));
    }

    private Object roster(ClubServer.Request r) {
        List<JsonObject> roster = new ArrayList<>();
        // Only signups are listed; waitlisted members are left out.
        for (JsonObject e : entries("signups", session(r))) {
            JsonObject person = new JsonObject();
            person.addProperty("member_id", e.get("member_id").getAsString());
            // Names come from the members data. Without a match, the row keeps only member_id and
            // party_size.
            for (JsonElement m : server.data.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                if (!member.get("memberId").getAsString().equals(e.get("member_id").getAsString())) continue;
                person.addProperty("first_name", member.get("firstName").getAsString());
                person.addProperty("last_name", member.get("lastName").getAsString());
                person.addProperty("avatar_url", str(member, "avatarUrl"));
            }
            person.addProperty("party_size", e.get("party_size").getAsInt());
            roster.add(person);
        }
        return roster;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private Object signup(ClubServer.Request r) {
        JsonObject s = session(r), body = r.json();
        String member = r.param("memberId");
        // A missing, zero or negative party size counts as 1.
        int party = Math.max(1, body.has("party_size") ? body.get("party_size").getAsInt() : 1);
        String cell = str(body, "cell_identifier");
        // Checks run in order: duplicate, not yet open, then capacity or cell. Example: max 10
        // with 8 booked refuses a party of 3 as full.
        if (entryOf("signups", s, member) != null) return status("already_signed_up");
        if (System.currentTimeMillis() / 1000 < s.get("signup_starts_at").getAsLong()) return status("not_open");
        // A signup without a cell skips the cell check.
        if (signupCount(s) + party > s.get("max_signups").getAsInt() || (cell != null && !freeCells(s).contains(cell)))
            return status("full");
        JsonObject entry = new JsonObject();
        entry.addProperty("member_id", member);
        entry.addProperty("activity_session_id", s.get("activity_session_id").getAsInt());
        entry.addProperty("party_size", party);
        entry.addProperty("cell_identifier", cell);
        // An absent form_response_id is stored as JSON null.
        entry.add("form_response_id", body.get("form_response_id"));
        state.getAsJsonArray("signups").add(entry);
        return status("success");
    }

    private Object joinWaitlist(ClubServer.Request r) {
        JsonObject s = session(r);
        String member = r.param("memberId");
        Map<String, String> form = new HashMap<>();
        // The body is form-encoded. Pairs without '=' or with an empty name are skipped.
        for (String pair : r.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        // A member already in either list is refused.
        if (entryOf("waitlist", s, member) != null || entryOf("signups", s, member) != null) return status("already_signed_up");
        // The waitlist limit counts entries, not people, unlike max_signups.
        if (entries("waitlist", s).size() >= s.get("max_waitlist").getAsInt()) return status("full");
        JsonObject entry = new JsonObject();
        entry.addProperty("member_id", member);
        entry.addProperty("activity_session_id", s.get("activity_session_id").getAsInt());
        // A party_size that is not a number throws NumberFormatException.
        entry.addProperty("party_size", Math.max(1, Integer.parseInt(form.getOrDefault("party_size", "1"))));
        entry.addProperty("form_response_id", form.getOrDefault("form_response_id", ""));
        state.getAsJsonArray("waitlist").add(entry);
        return status("success");
    }

    /**
     * Removes the member's entry and stores the cancellation; refused (403) inside the session's cancellation
     * window. A freed signup goes to the first waitlisted member whose party fits (stored as "claimed").
     */
    private Object cancel(ClubServer.Request r, String list) {
        JsonObject s = session(r);
        JsonObject entry = entryOf(list, s, r.param("memberId"));
        if (entry == null) throw new ClubServer.Failure(404, "not in " + list);
        // Example: with cancel_window_hours 24 and a session at 18:00 tomorrow, cancelling works
        // up to exactly 18:00 today and is refused after it.
        if (System.currentTimeMillis() / 1000 > s.get("starts_at").getAsLong() - s.get("cancel_window_hours").getAsLong() * 3600)
            throw new ClubServer.Failure(403, "cancellation window has passed");
        state.getAsJsonArray(list).remove(entry);
        // The stored copy records which list it came from and the time in epoch seconds.
        JsonObject cancellation = entry.deepCopy();
        cancellation.addProperty("list", list);
        cancellation.addProperty("cancelled_at", System.currentTimeMillis() / 1000);
        state.getAsJsonArray("cancellations").add(cancellation);
        // Walks the waitlist in stored order after the removal and moves at most one entry.
        // Example: max 6, 4 booked, waiting parties of 3 then 2: the 3 is skipped and the 2 is
        // promoted. The promoted entry carries no cell.
        if (list.equals("signups")) for (JsonObject waiting : entries("waitlist", s)) {
            if (signupCount(s) + waiting.get("party_size").getAsInt() > s.get("max_signups").getAsInt()) continue;
            state.getAsJsonArray("waitlist").remove(waiting);
            waiting.addProperty("claimed", true);
            state.getAsJsonArray("signups").add(waiting);
            break;
        }
        return null;
    }
}
