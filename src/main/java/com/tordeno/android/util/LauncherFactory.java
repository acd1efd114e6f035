package com.tordeno.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.GolferMainActivity;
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
                default:
                    Common.showFeatureUnavailableDialog(context);
                    return;
            }
            context.startActivity(intent);
        };
    }

    /** Counts a use of a feature in the analytics ("select_content" with the feature's name). */
    public static void firebaseLogging(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }
}
