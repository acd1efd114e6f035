package com.tordeno.android.golfer.round;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Starts a round: the member's round profile. */
public class RoundProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Round");
    }
}
