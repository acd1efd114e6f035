package com.tordeno.android.golfer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordeno.android.util.Common;

/**
 * The club's survey notifications: a notification (id SURVEY_NOTIFICATION_ID) opens the app with the survey's
 * address in the extra "survey_url"; the home screen then opens the survey, and any screen coming up clears
 * the notification.
 */
public class NotificationReceiver {
    public static final int SURVEY_NOTIFICATION_ID = 3;
    public static final String SURVEY_URL_EXTRA = "survey_url";

    public static void handleSurveyNotification(Activity activity) {
        String url = activity.getIntent().getStringExtra(SURVEY_URL_EXTRA);
        if (Common.isStringValid(url)) {
            activity.getIntent().removeExtra(SURVEY_URL_EXTRA);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void clearSurveyNotification(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancel(SURVEY_NOTIFICATION_ID);
    }
}
