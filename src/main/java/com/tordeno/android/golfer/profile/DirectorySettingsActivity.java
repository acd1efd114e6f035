/*
 * Sets only the screen's title; no layout or data is loaded here.
 */
package com.tordeno.android.golfer.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The member's directory settings. */
public class DirectorySettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Directory Settings");
    }
}
