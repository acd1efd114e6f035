/*
 * Shows a booked session in a small window pinned to the top of the screen, with the screen behind
 * left undimmed. open() serializes the session to JSON under "booked_session", and onCreate parses
 * it back and fills the name, spot, instructor, start time and avatar views. The OK button
 * finishes the screen.
 */
package com.tordeno.android.golfer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;

public class ActivityWaitlistClaimActivity extends Activity {
    private String TAG = "ActivitySessionClaimActivity";

    Button okButton;
    private final Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_waitlist_claim);

        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the window to the top and clears the dim flag; setAttributes applies both changes
        // to the window.
        params.gravity = Gravity.TOP;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        Intent intent = getIntent();
        // The key has to match the one open() writes; the fields below are read without a null
        // check.
        BookedSession waitlistedSession = new Gson().fromJson(intent.getStringExtra("booked_session"),
                BookedSession.class);

        setTitle("Session Booked");
        TextView startTextView = findViewById(R.id.tvActivityStart);
        TextView spotTextView = findViewById(R.id.tvActivitySpot);
        TextView titleTextView = findViewById(R.id.tvActivityName);
        TextView instructorTextView = findViewById(R.id.tvActivityInstructor);
        ImageView instructorImageView = findViewById(R.id.ivActivityResource);

        titleTextView.setText(waitlistedSession.activityName);
        spotTextView.setText(waitlistedSession.cellIdentifier);
        instructorTextView.setText(waitlistedSession.resourceName);
        startTextView.setText(waitlistedSession.getStartDateTimeFormatted());

        Common.loadMaskedImage(this, waitlistedSession.resourceAvatarUrl, instructorImageView);

        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener((view) -> {
            finish();
        });
    }

    /**
     * A null context returns without starting anything, so callers can invoke this without
     * checking the context first.
     */
    public static void open(Context context, BookedSession waitlistedSession) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityWaitlistClaimActivity.class);
        intent.putExtra("booked_session", new Gson().toJson(waitlistedSession));
        context.startActivity(intent);
    }
}
