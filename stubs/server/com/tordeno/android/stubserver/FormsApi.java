/* Stand-in server endpoints (see ClubServer): club forms, filled-in forms and PT form messages. */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class FormsApi implements ClubServer.Api {
    /** Every filled-in form sent, in order; a submission's id is its position plus one. */
    public final JsonArray submissions = new JsonArray();
    /** Every PT form message sent. */
    public final JsonArray messages = new JsonArray();

    public static FormsApi current;

    @Override
    public void register(ClubServer server) {
        current = this;

        // the form of that code, as a one-element list (the app reads the first); none for an unknown code
        server.route("GET", "clients/{clientId}/forms/{formCode}", r -> {
            JsonArray found = new JsonArray();
            JsonObject form = form(server, r.param("formCode"));
            if (form != null) found.add(form);
            return found;
        });

        // a filled-in form: text parts message, notify, details, form (JSON), optional file part picture
        server.route("POST", "clients/{clientId}/forms", r -> {
            Map<String, String> parts = r.parts();
            if (!parts.containsKey("form")) throw new ClubServer.Failure(400, "no form part");
            JsonObject sent = JsonParser.parseString(parts.get("form")).getAsJsonObject();
            JsonObject form = form(server, sent.get("form_code").getAsString());
            if (form == null) throw new ClubServer.Failure(404, "no form " + sent.get("form_code"));

            JsonObject submission = new JsonObject();
            submission.addProperty("id", submissions.size() + 1);
            submission.addProperty("client_id", r.param("clientId"));
            submission.addProperty("message", parts.get("message"));
            submission.addProperty("notify", parts.get("notify"));
            submission.addProperty("details", parts.get("details"));
            submission.add("form", sent);
            if (parts.containsKey("picture")) {
                submission.addProperty("picture", Base64.getEncoder().encodeToString(
                        parts.get("picture").getBytes(StandardCharsets.ISO_8859_1)));
            }
            submissions.add(submission);

            JsonObject answer = new JsonObject();
            answer.addProperty("id", submission.get("id").getAsInt());
            JsonElement action = form.get("action");
            answer.add("action", action);
            return answer;
        });

        // a PT form's message: {who, subject, message}
        server.route("POST", "golfers/{memberId}/forms_messages", r -> {
            JsonObject message = r.json();
            message.addProperty("member_id", r.param("memberId"));
            message.addProperty("id", messages.size() + 1);
            messages.add(message);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("id", message.get("id").getAsInt());
            return answer;
        });
    }

    private static JsonObject form(ClubServer server, String code) {
        JsonElement forms = server.data("forms").get("forms");
        if (forms == null) return null;
        for (JsonElement e : forms.getAsJsonArray()) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }
}
