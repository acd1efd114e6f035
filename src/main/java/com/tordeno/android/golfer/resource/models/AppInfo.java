/*
 * Posts the app version, platform, OS release and device make and model to the server, then
 * records the reported version. sendReportConditionally uses that record to report again only
 * after the version name changes.
 */
package com.tordeno.android.golfer.resource.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the server which app version and device the member uses (POST golfers/{id}/appinfo). */
public class AppInfo {
    private static final String REPORTED_VERSION_KEY = "appinfo_reported_version";

    public static void sendReport(Context context, String reason) {
        String memberId = Common.getMemberID(context);
        // Without a stored member id there is nowhere to post, so nothing is sent or recorded.
        if (!Common.isStringValid(memberId))
            return;
        JSONObject json = new JSONObject();
        try {
            json.put("reason", reason);
            json.put("app_version", appVersion(context));
            json.put("platform", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            return;
        }
        new WebRequest(context, context.getString(R.string.api_base_url))
                .execute("golfers/" + memberId + "/appinfo", "true", "POST", json.toString());
        // Recorded right after the request is started, without waiting for its result.
        prefs(context).edit().putString(REPORTED_VERSION_KEY, appVersion(context)).apply();
    }

    /** Reports once for each app version. */
    public static void sendReportConditionally(Context context) {
        // On a first run no version is stored, and null never equals the current version, so a
        // report goes out.
        if (!appVersion(context).equals(prefs(context).getString(REPORTED_VERSION_KEY, null)))
            sendReport(context, "version_change");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ApplicationPS.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package gives an empty version string, which is still reported and
            // stored.
            return "";
        }
    }
}
