/*
 * Shows the app's active notifications as a plain list, rebuilt on every resume so it matches what
 * is posted now. Each row is the title on one line with the text below it, and a message replaces
 * the list when none are active.
 */
package com.tordeno.android.golfer.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.golfer.R;

import java.util.ArrayList;

/**
 * Lists the notifications the app is showing (reminders, and debug notices in debug mode): title and text.
 */
public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifications");
        setContentView(R.layout.activity_notifications);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ArrayList<String> rows = new ArrayList<>();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // NotificationManager.getActiveNotifications returns only the notifications this app
            // has posted.
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                Bundle extras = shown.getNotification().extras;
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                // The expanded big-style text is preferred because it holds the full message; the
                // short text is the fallback.
                CharSequence text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                if (text == null) {
                    text = extras.getCharSequence(Notification.EXTRA_TEXT);
                }
                // A missing title or text adds nothing, so a notification with neither gives an
                // empty row.
                rows.add((title != null ? title + "\n" : "") + (text != null ? text : ""));
            }
        }

        ListView list = findViewById(R.id.notifications_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        ((TextView) findViewById(R.id.notifications_empty_text)).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
