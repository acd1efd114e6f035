package com.tordeno.android.golfer.sharemobilekey;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;

/** A guest's mobile-key credentials; opened with the extra "fingerprint_response" (FingerprintMatchResponse). */
public class MobileKeyGuestCredentialsActivity extends AppCompatActivity {
    FingerprintMatchResponse fingerprintResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintResponse = getIntent().getParcelableExtra("fingerprint_response");
        setTitle("Mobile Key");
    }
}
