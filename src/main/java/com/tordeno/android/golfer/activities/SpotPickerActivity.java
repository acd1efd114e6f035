/*
 * Shows the free spots of a session that is booked by spot and passes the chosen spot on to the
 * signup dialog. onCreate reads the session from its JSON extra and starts loadSpots, which fills
 * the shared mSpots list behind the ListView. A tap builds a SessionSignup for that spot and opens
 * ActivitySessionSignupActivity. Only a confirmed booking comes back through onActivityResult and
 * is handed on unchanged to this screen's caller.
 */
package com.tordeno.android.golfer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the free spots of a session booked by spot. The picked spot goes to the signup dialog;
 * its result ("signup" with the spot, "position") is handed back to the caller.
 * Extras: "activity_session" (ActivitySession JSON), "session_item_position".
 */
public class SpotPickerActivity extends ProgressDialogActivity {
    /**
     * The same key holds the session JSON in this activity's intent and in the one sent to the
     * signup dialog.
     */
    public static final String ACTIVITY_SESSION = "activity_session";

    /**
     * The session extra must be present, because its fields are read right away for the title and
     * the service call.
     */
    private ActivitySession mSession;
    private int mItemPosition;
    /**
     * The adapter holds this same list instance, so it is changed in place and never replaced.
     */
    private ArrayList<String> mSpots = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_picker);

        mSession = new Gson().fromJson(getIntent().getStringExtra(ACTIVITY_SESSION), ActivitySession.class);
        // The list row position is not used here; it is only passed through so the caller can find
        // the row to update. It defaults to 0.
        mItemPosition = getIntent().getIntExtra(ActivitySessionSignupActivity.ASSU_SESSION_ITEM_POSITION, 0);

        setTitle(mSession.activityName);
        ((TextView) findViewById(R.id.spot_picker_title)).setText(mSession.getStartDateTimeFormatted());

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSpots);
        ListView listView = findViewById(R.id.spot_picker_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onSpotPicked(mSpots.get(position)));

        loadSpots();
    }

    private void loadSpots() {
        // Both callbacks call endProgress, so the dialog closes on success and on failure.
        startProgress("Loading...");
        Common.getRetrofit(this).create(ActivityService.class)
                .listSpots(Common.getMemberID(this), mSession.activityId, mSession.activitySessionId)
                .enqueue(new Callback<ArrayList<String>>() {
                    @Override
                    public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                        endProgress();
                        // Clearing first means a reload never doubles the rows. A non-2xx answer
                        // or an empty body leaves the list empty, and the empty view is shown.
                        mSpots.clear();
                        if (response.isSuccessful() && response.body() != null)
                            mSpots.addAll(response.body());
                        mAdapter.notifyDataSetChanged();
                        findViewById(R.id.spot_picker_empty).setVisibility(mSpots.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                        endProgress();
                        // A network failure leaves the previous list and empty view as they were.
                        Toast.makeText(SpotPickerActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void onSpotPicked(String cellIdentifier) {
        // Only the ids and the chosen spot are set here, so party size and form response keep
        // their Java defaults.
        SessionSignup signup = new SessionSignup();
        signup.activityId = mSession.activityId;
        signup.activitySessionId = mSession.activitySessionId;
        signup.cellIdentifier = cellIdentifier;

        Intent intent = new Intent(this, ActivitySessionSignupActivity.class);
        // The original JSON string is forwarded as it came, not a re-serialized mSession.
        intent.putExtra(ActivitySessionSignupActivity.ASSU_ACTIVITY_SESSION, getIntent().getStringExtra(ACTIVITY_SESSION));
        intent.putExtra(ActivitySessionSignupActivity.ASSU_SESSION_SIGNUP, new Gson().toJson(signup));
        intent.putExtra(ActivitySessionSignupActivity.ASSU_SESSION_ITEM_POSITION, mItemPosition);
        intent.putExtra(ActivitySessionSignupActivity.ASSU_REQUEST_CODE, ActivityListActivity.CONFIRM_REQUEST);
        startActivityForResult(intent, ActivityListActivity.CONFIRM_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // booked: the list marks the session booked with the spot
        if (requestCode == ActivityListActivity.CONFIRM_REQUEST && resultCode == RESULT_OK) {
            // The dialog's data, with "signup" and "position", goes back unchanged. A cancel or
            // other result keeps the picker open so another spot can be picked.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
