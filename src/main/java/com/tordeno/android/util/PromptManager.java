/*
 * Shows club-configured prompts at most once per install. registerPrompts stores the list on the
 * shared instance, and each eventOccurred call scans it in order for the first entry whose "event"
 * matches and whose id has no shown flag in the app's private preferences. That flag is set before
 * the dialog opens, and each call shows at most one prompt.
 */
package com.tordeno.android.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The club's prompts (config PacesetterPrompts: [{"id", "event": LAUNCH|LOGIN|READY_FOR_NEXT_PROMPT, "title",
 * "message"}]): when an event occurs, the first prompt of that event not shown before is shown, once.
 */
public class PromptManager {

    public enum Event { LAUNCH, LOGIN, READY_FOR_NEXT_PROMPT }

    public static PromptManager shared = new PromptManager();

    private JSONArray prompts = new JSONArray();

    public void registerPrompts(JSONArray prompts) {
        // A null list becomes an empty array, so eventOccurred can loop over it without a null
        // check.
        this.prompts = prompts == null ? new JSONArray() : prompts;
    }

    public void eventOccurred(Event event, Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Activity.MODE_PRIVATE);
        for (int i = 0; i < prompts.length(); i++) {
            JSONObject prompt = prompts.optJSONObject(i);
            if (prompt == null || !event.name().equals(prompt.optString("event")))
                continue;
            // optString gives "" for a missing id, so every prompt without one shares the single
            // key "prompt_shown_".
            String shownKey = "prompt_shown_" + prompt.optString("id");
            if (prefs.getBoolean(shownKey, false))
                continue;
            // apply() writes to disk in the background but updates the in-memory value at once, so
            // a second call right after this one already skips this prompt.
            prefs.edit().putBoolean(shownKey, true).apply();
            Common.showAlertDialog(activity, prompt.optString("title"), prompt.optString("message"),
                    activity.getString(R.string.ok), null, null);
            // Stopping here leaves later prompts for the same event to later calls, one per call.
            return;
        }
    }
}
