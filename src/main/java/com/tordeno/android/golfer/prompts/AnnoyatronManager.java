/*
 * Counts app launches in shared preferences and shows the configured alert once the count reaches
 * the configured threshold, then restarts the count at zero. configure must run before annoy,
 * because annoy reads the static config that configure stores.
 */
package com.tordeno.android.golfer.prompts;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;

import org.json.JSONObject;

/**
 * A reminder the club repeats every so many returns to the app (config PacesetterAnnoyatron:
 * {"launches": n, "title", "message"}); without that config it stays silent.
 */
public class AnnoyatronManager {
    private static final String LAUNCHES_KEY = "annoyatron_launches";
    private static JSONObject config;

    public static void configure(Activity activity) {
        config = ApplicationPS.getInstance().getDictionary("PacesetterAnnoyatron");
    }

    public static void appLaunch(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Activity.MODE_PRIVATE);
        prefs.edit().putInt(LAUNCHES_KEY, prefs.getInt(LAUNCHES_KEY, 0) + 1).apply();
    }

    public static void annoy(Activity activity) {
        // A missing config, or a launches value of zero or less, turns the reminder off.
        if (config == null || config.optInt("launches") <= 0)
            return;
        SharedPreferences prefs = activity.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Activity.MODE_PRIVATE);
        if (prefs.getInt(LAUNCHES_KEY, 0) < config.optInt("launches"))
            return;
        // Example: with launches 3, and appLaunch running before annoy on each launch, the dialog
        // shows on the third launch and again three launches later.
        prefs.edit().putInt(LAUNCHES_KEY, 0).apply();
        Common.showAlertDialog(activity, config.optString("title"), config.optString("message"), activity.getString(R.string.ok), null, null);
    }
}
