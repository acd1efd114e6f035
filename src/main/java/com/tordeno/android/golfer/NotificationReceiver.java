package com.tordeno.android.golfer;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.tordeno.android.golfer.activities.MyActivitiesListActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;

/**
 * The club's survey notifications: a notification (id SURVEY_NOTIFICATION_ID) opens the app with the survey's
 * address in the extra "survey_url"; the home screen then opens the survey, and any screen coming up clears
 * the notification.
 */
public class NotificationReceiver {
    public static final int SURVEY_NOTIFICATION_ID = 3;
    public static final String SURVEY_URL_EXTRA = "survey_url";
    public static final int WAITLIST_CLAIM_NOTIFICATION_ID = 4;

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

    /**
     * The club's push for a waitlist entry that got a spot: a notification that opens My sessions, which shows
     * the notice of the booked session (extra "claimed_session_id").
     */
    public static void handleWaitlistClaimNotification(Context context, int activitySessionId, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null)
            return;
        Intent intent = new Intent(context, MyActivitiesListActivity.class)
                .putExtra("title", "My Sessions")
                .putExtra("claimed_session_id", activitySessionId);
        ApplicationPS.ensureNotificationChannel(nm, "catch-all-channel");
        nm.notify(WAITLIST_CLAIM_NOTIFICATION_ID, new NotificationCompat.Builder(context, "catch-all-channel")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Session Booked")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, activitySessionId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
