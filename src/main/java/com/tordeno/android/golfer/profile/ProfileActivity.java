package com.tordeno.android.golfer.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The member's profile; the extra "profile_view_mode_key" (ProfileViewMode) tells why it is shown. */
public class ProfileActivity extends AppCompatActivity {
    public static final String PROFILE_VIEW_MODE_KEY = "profile_view_mode_key";
    ProfileViewMode viewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewMode = (ProfileViewMode) getIntent().getSerializableExtra(PROFILE_VIEW_MODE_KEY);
        setTitle("Profile");
    }
}
