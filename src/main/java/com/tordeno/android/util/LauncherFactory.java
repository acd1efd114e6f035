package com.tordeno.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.activities.ActivityListActivity;
import com.tordeno.android.golfer.activities.ActivityListParams;
import com.tordeno.android.golfer.activities.MyActivitiesListActivity;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.golfer.profile.ProfileActivity;

import java.util.Locale;

/**
 * Turns a launcher key of the config (see ExecutableAction) with its arguments into the screen or action it
 * starts. Keys: "call" (args: phone number), "teetimes", "guestteetimes", "startround" (the home screen's tee-time
 * links and round), "profile", "notifications". An unknown key offers the "not available" dialog.
 */
public class LauncherFactory {

    public static Runnable CreateLauncher(Context context, View from, boolean fromMenu, String title, String subtitle,
                                          String action, String[] args) {
        String key = action == null ? "" : action.toLowerCase(Locale.US);
        return () -> {
            firebaseLogging(context, MenuItem.stripAttributes(title));
            Intent intent;
            switch (key) {
                case "call":
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + args[0]));
                    break;
                case "teetimes":
                    ((GolferMainActivity) context).bookMemberTeeTime(from);
                    return;
                case "guestteetimes":
                    ((GolferMainActivity) context).bookGuestTeeTime(from);
                    return;
                case "startround":
                    ((GolferMainActivity) context).startRound(from);
                    return;
                case "profile":
                    intent = new Intent(context, ProfileActivity.class);
                    break;
                case "notifications":
                    intent = new Intent(context, NotificationsActivity.class);
                    break;
                case "activities":
                    intent = new Intent(context, ActivityListActivity.class);
                    intent.putExtra(ActivityListActivity.ACTIVITIES_TITLE_KEY, MenuItem.stripAttributes(title));
                    intent.putExtra(ActivityListActivity.ACTIVITIES_PARAM_KEY, activityListParams(args));
                    break;
                case "myactivities":
                    intent = new Intent(context, MyActivitiesListActivity.class);
                    intent.putExtra("title", MenuItem.stripAttributes(title));
                    intent.putExtra("is_newsfeed", arg(args, 0).equals("true"));
                    intent.putExtra("showAllEvents", arg(args, 1).equals("true"));
                    intent.putExtra("tags", arg(args, 2));
                    break;
                default:
                    Common.showFeatureUnavailableDialog(context);
                    return;
            }
            context.startActivity(intent);
        };
    }

    /**
     * "activities" (the sessions to book) args: tags (comma-separated), instructor code, "true" to hide full
     * sessions, weeks to load; "myactivities" (My sessions) args: "true" for newsfeed items, "true" for all
     * events, tags. Each may be empty or left out.
     */
    private static ActivityListParams activityListParams(String[] args) {
        ActivityListParams params = new ActivityListParams();
        params.filterTags = Common.isStringValid(arg(args, 0)) ? arg(args, 0) : null;
        params.instructorCode = Common.isStringValid(arg(args, 1)) ? arg(args, 1) : null;
        params.hideIfFull = arg(args, 2).equals("true");
        params.weeksToLoad = Common.isStringValid(arg(args, 3)) ? Integer.parseInt(arg(args, 3)) : 0;
        return params;
    }

    private static String arg(String[] args, int i) {
        return args != null && args.length > i ? args[i] : "";
    }

    /** Counts a use of a feature in the analytics ("select_content" with the feature's name). */
    public static void firebaseLogging(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }
}
