package com.tordeno.android.golfer.notification;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The member's notifications from the club. */
public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifications");
    }
}
