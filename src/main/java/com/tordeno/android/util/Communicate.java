package com.tordeno.android.util;

import android.app.Activity;

import com.tordeno.android.golfer.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

/**
 * Sends what a member filled in to the club.
 */
public class Communicate {

    /**
     * Sends a PT form's message from the signed-in member to who (the form's recipient at the club):
     * POST golfers/{memberId}/forms_messages {who, subject, message}. It returns once the server has answered, and
     * a send that failed throws IOException, so the caller confirms only a message that was sent.
     */
    public static void sendFormsMessage(String who, String subject, Activity activity, String message)
            throws IOException, URISyntaxException {
        String base = activity.getString(R.string.api_base_url);
        URI path = new URI(null, null, "golfers/" + Common.getMemberID(activity) + "/forms_messages", null);
        JSONObject body = new JSONObject();
        try {
            body.put("who", who);
            body.put("subject", subject);
            body.put("message", message);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        WebRequest request = new WebRequest(activity, base);
        try {
            request.execute(path.toASCIIString(), "true", "post", body.toString()).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        if (request.didError) throw new IOException("the form message was not sent");
    }
}
