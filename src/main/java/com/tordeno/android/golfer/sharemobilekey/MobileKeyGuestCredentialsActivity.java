/*
 * Handles both ends of a guest's mobile-key invitation. collectGuestCode asks for the guest code
 * and posts it with the client id. On a match, it stores the server's answer as JSON under
 * fingerprint_response and returns to the main screen. The activity shows the answer it receives
 * as an intent extra: host, dates, username, password hint and notes. Its Done button removes the
 * stored answer.
 */
package com.tordeno.android.golfer.sharemobilekey;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.golfer.sharemobilekey.services.ShareMobileKeyService;
import com.tordeno.android.golfer.sharemobilekey.views.GuestCodeCollectionDialogFragment;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A guest's mobile-key credentials; opened with the extra "fingerprint_response" (FingerprintMatchResponse). */
public class MobileKeyGuestCredentialsActivity extends AppCompatActivity {
    /**
     * Read once from the intent in onCreate; every text on the screen comes from it.
     */
    FingerprintMatchResponse fingerprintResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate uses this right away, so callers must always pass the extra.
        fingerprintResponse = getIntent().getParcelableExtra("fingerprint_response");
        setTitle("Mobile Key");
        setContentView(R.layout.activity_mobile_key_guest_credentials);

        ((TextView) findViewById(R.id.mkg_host_text)).setText(getString(R.string.mkg_host,
                fingerprintResponse.hostFirstName, fingerprintResponse.hostLastName));
        ((TextView) findViewById(R.id.mkg_dates_text)).setText(getString(R.string.mkg_dates,
                fingerprintResponse.startDate, fingerprintResponse.endDate));
        ((TextView) findViewById(R.id.mkg_username_text)).setText(getString(R.string.mkg_username,
                fingerprintResponse.inviteeUsername));
        ((TextView) findViewById(R.id.mkg_password_text)).setText(fingerprintResponse.inviteePasswordMatchesUsername
                ? R.string.mkg_password_username : R.string.mkg_password_own);
        ((TextView) findViewById(R.id.mkg_notes_text)).setText(Common.isStringValid(fingerprintResponse.notes)
                ? fingerprintResponse.notes : "");

        // Done: the match is cleared, so the home screen no longer sends the guest here.
        findViewById(R.id.mkg_done_button).setOnClickListener(v -> {
            preferences(this).put("fingerprint_response", null);
            finish();
        });
    }

    /**
     * Opens the same named store with the same key on each call, so the static helper and the
     * activity write the same entry.
     */
    private static SecurePreferences preferences(android.content.Context context) {
        return new SecurePreferences(context, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true);
    }

    /**
     * Asks a guest for the code of their invitation. The server answers the invitation it belongs to (the
     * fingerprint match), which is kept as "fingerprint_response"; the home screen then shows its credentials.
     */
    public static void collectGuestCode(FragmentActivity activity) {
        GuestCodeCollectionDialogFragment dialog = new GuestCodeCollectionDialogFragment();
        // The code is trimmed so stray spaces from typing or pasting do not stop a match, and it
        // is sent as the single field guest_code.
        dialog.setGuestCodeCollectionDialogListener(code -> Common.getRetrofit(activity).create(ShareMobileKeyService.class)
                .fingerprintMatch(Common.getClientID(activity), Collections.singletonMap("guest_code", code.trim()))
                .enqueue(new Callback<FingerprintMatchResponse>() {
                    @Override
                    public void onResponse(Call<FingerprintMatchResponse> call, Response<FingerprintMatchResponse> response) {
                        // A success status with an empty body counts as no match, the same as an
                        // error status.
                        if (response.isSuccessful() && response.body() != null) {
                            // Stored before navigating, so the main screen finds it when it comes
                            // to the front.
                            preferences(activity).put("fingerprint_response", new Gson().toJson(response.body()));
                            dialog.dismiss();
                            // CLEAR_TOP with SINGLE_TOP brings back an existing main screen and
                            // drops anything above it, instead of stacking a new copy.
                            activity.startActivity(new Intent(activity, GolferMainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } else {
                            // The dialog stays open here, so the guest can enter the code again.
                            Toast.makeText(activity, R.string.mkg_no_match, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FingerprintMatchResponse> call, Throwable t) {
                        // Network failures show the same no-match message as a rejected code.
                        Toast.makeText(activity, R.string.mkg_no_match, Toast.LENGTH_LONG).show();
                    }
                }));
        dialog.show(activity.getSupportFragmentManager(), "guest_code");
    }
}
