/*
 * Shows one activity session in a dialog-sized window and lets the member either reserve a spot or
 * join the session's waitlist. The session and the signup request both arrive as Gson JSON extras;
 * onCreate parses them and setupUI picks the status text and whether Confirm is shown. Confirm
 * runs CollectPartySize. If the session names a client form, that form opens and onActivityResult
 * continues the signup; otherwise signUp runs at once. mJoiningWaitlist is fixed in onCreate and
 * steers both the status text and whether signUp calls joinWaitlist or reserve. A successful call
 * returns the signup JSON and list position to the caller.
 */
package com.tordeno.android.golfer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySessionSignupActivity extends ProgressDialogActivity {
    /**
     * Extra keys shared with the launching screen; the session and signup extras hold Gson JSON
     * that onCreate parses back into objects.
     */
    public static final String ASSU_ACTIVITY_SESSION = "assu_activity_session";
    public static final String ASSU_SESSION_ITEM_POSITION = "session_item_position";
    public static final String ASSU_SESSION_SIGNUP = "assu_session_signup";
    public static final String ASSU_REQUEST_CODE = "assu_request_code";
    public enum ActivitySessionSignupMode {SIGN_UP, DETAILS}
    private TextView mStatusTextView;
    private Button mConfirmButton;
    private Button mCancelButton;
    private Button mViewAttendeesButton;
    private CustomTextView mAttendeesEmptyTextView;
    private CustomTextView mAttendeesHeaderTextView, mDetailsHeaderTextView;
    private RecyclerView mAttendeesRecyclerView;
    private ProgressBar mViewAttendeesProgressBar;
    private ActivitySessionSignupMode mMode;
    /**
     * Serves as the request body for reserve and as the JSON handed back to the caller on success;
     * it also supplies the ids for the roster request.
     */
    private SessionSignup mSessionSignup;
    private ActivitySession mActivitySession;
    private NewsfeedRosterAdapter mAttendeesAdapter;
    /**
     * Set once in onCreate from the request code; setupUI uses it to choose waitlist or attendance
     * messages, and signUp uses it to choose the service call.
     */
    private boolean mJoiningWaitlist;
    /**
     * Not used here except to echo back as the "position" result extra, so the caller can find the
     * list row that opened this screen.
     */
    private int mItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_signup);
        setTheme(R.style.AppTheme_ASSUDialog);

        // The window is sized after setContentView so that the layout's window already exists.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Keeps the height and takes 0.8 of the screen width, so a width of 1000 becomes 800.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), params.height);

        // A tap outside the window does not close it, so Cancel, Back or a failed call are the
        // ways this screen ends.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // setupUI reads fields of both objects, so the caller has to pass both JSON extras.
        mActivitySession = new Gson().fromJson(intent.getStringExtra(ASSU_ACTIVITY_SESSION),
                ActivitySession.class);

        mSessionSignup = new Gson().fromJson(intent.getStringExtra(ASSU_SESSION_SIGNUP),
                SessionSignup.class);

        // The position defaults to 0. A missing request code falls back to CONFIRM_REQUEST, so the
        // screen reserves rather than joining the waitlist.
        mItemPosition = intent.getIntExtra(ASSU_SESSION_ITEM_POSITION, 0);
        // WAIT_LIST_REQUEST means the caller opened this screen to join the waitlist
        mJoiningWaitlist = (intent.getIntExtra(ASSU_REQUEST_CODE, ActivityListActivity.CONFIRM_REQUEST) == ActivityListActivity.WAIT_LIST_REQUEST);

        // Starts empty; onViewAttendeesClicked fills it with the fetched roster through refresh.
        mAttendeesAdapter = new NewsfeedRosterAdapter(this, new ArrayList<RosterData>());

        setupUI();
    }

    /**
     * Binds the views, tints them with the club menu colours, then walks a decision tree that sets
     * the status line and Confirm visibility through updateStatus.
     */
    private void setupUI() {
        RelativeLayout topContainerLayout = findViewById(R.id.assu_top_container_layout);
        topContainerLayout.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        mAttendeesHeaderTextView = findViewById(R.id.assu_attendees_textview);
        mAttendeesHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14.0f);

        mDetailsHeaderTextView = findViewById(R.id.assu_details_textview);
        mDetailsHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14.0f);

        mViewAttendeesProgressBar = findViewById(R.id.assu_view_attendees_progress_bar);
        mViewAttendeesProgressBar.getIndeterminateDrawable().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.MULTIPLY);

        mViewAttendeesButton = findViewById(R.id.assu_view_attendees_button);
        mViewAttendeesButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mViewAttendeesButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        // The View Attendees button is only switched on here; when attendees are not public it
        // keeps whatever visibility the layout gives it.
        if (mActivitySession.attendees_public)
            mViewAttendeesButton.setVisibility(View.VISIBLE);

        mAttendeesEmptyTextView = findViewById(R.id.assu_view_attendees_empty_text_view);
        mAttendeesEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 16.0f);
        mAttendeesEmptyTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        mAttendeesRecyclerView = findViewById(R.id.assu_view_attendees_recycler_view);
        // Attendees scroll sideways in a single row.
        mAttendeesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAttendeesRecyclerView.setAdapter(mAttendeesAdapter);

        mCancelButton = findViewById(R.id.assu_cancel_button);
        mCancelButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mConfirmButton = findViewById(R.id.assu_confirm_button);
        mConfirmButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mStatusTextView = findViewById(R.id.assu_status_textview);
        mStatusTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        // In waitlist mode: already on the waitlist or waitlist full hides Confirm; otherwise
        // Confirm is shown with an invitation. In reserve mode: already attending, full, or signup
        // not yet open hides Confirm. If none of these apply, only the status line is hidden and
        // Confirm keeps its layout visibility.
        if (mJoiningWaitlist) {
            if (mActivitySession.inMyWaitlist) {
                updateStatus("You are on the waitlist. You will receive a notification if a spot comes available.", true);
                mStatusTextView.setTextSize(16);
            } else {
                // Check waitlist capacity
                if (!mActivitySession.getIsWaitlistAvailable()) {
                    updateStatus("The waitlist is full", true);
                } else {
                    updateStatus("This session is currently full. You can sign up to add yourself to the waitlist.", false);
                    mStatusTextView.setTextSize(16);
                }
            }
        } else {
            if (mActivitySession.inMyActivities)
                updateStatus("You are attending.", true);
            else {
                if (mActivitySession.getIsFull()) {
                    updateStatus("This session is full.", true);
                } else {
                    // Times are compared in seconds, so the current millisecond clock is divided
                    // by 1000. The number formatted into the message is the gap between
                    // signupStartsAt and startsAt in hours, rounded up: a gap of 5400 s is 1.5
                    // hours and shows as 2.
                    if (mActivitySession.signupStartsAt > System.currentTimeMillis() / 1000) {
                        // Show signup window status and disable Confirm button
                        int hoursToOpening = (int) Math.ceil((mActivitySession.startsAt - mActivitySession.signupStartsAt) / 3600.0);
                        updateStatus(String.format(getString(R.string.assu_signup_window),
                                hoursToOpening), true);
                        mStatusTextView.setTextSize(16);
                    } else
                        mStatusTextView.setVisibility(View.GONE);
                }
            }
        }

        CircleImageView circleImageView = findViewById(R.id.assu_profile_imageview);
        // Without an avatar URL the image view keeps the layout's own image.
        if (mActivitySession.resourceAvatarUrl != null)
            Common.loadMaskedImage(this, mActivitySession.resourceAvatarUrl, circleImageView);

        TextView titleTextView = findViewById(R.id.assu_name_textview);
        titleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        titleTextView.setText(mActivitySession.activityName);

        TextView timeTextView = findViewById(R.id.assu_time_textview);
        timeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        timeTextView.setText(mActivitySession.getStartDateTimeFormatted());

        TextView spotTextView = findViewById(R.id.assu_spot_textview);
        // Hidden when the identifier is null or empty, so no blank line is left in the dialog.
        if (mSessionSignup.cellIdentifier != null && mSessionSignup.cellIdentifier.length() > 0)
            spotTextView.setText(mSessionSignup.cellIdentifier);
        else
            spotTextView.setVisibility(View.GONE);

        TextView hostNameTextView = findViewById(R.id.assu_host_textview);
        hostNameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        // Same rule as the spot label: the host name is hidden when it is null or empty.
        if (mActivitySession.resourceName != null && mActivitySession.resourceName.length() > 0)
            hostNameTextView.setText(mActivitySession.resourceName);
        else
            hostNameTextView.setVisibility(View.GONE);

        TextView descriptionTextView = findViewById(R.id.assu_description_textview);
        descriptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        descriptionTextView.setText(mActivitySession.activityDescription);
    }

    /**
     * The status line is always made visible. hideConfirm true hides Confirm and false shows it,
     * so each call sets both views together.
     */
    private void updateStatus(String message, boolean hideConfirm) {
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText(message);
        if (hideConfirm)
            mConfirmButton.setVisibility(View.GONE);
        else
            mConfirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ends a signup attempt in either direction. Success hides Confirm and turns Cancel into a
     * Done button; failure brings Confirm back so the member can retry.
     */
    private void signupSuccessful(boolean success) {
        mCancelButton.setEnabled(true);

        if (success) {
            mConfirmButton.setVisibility(View.GONE);
            mCancelButton.setText(getString(R.string.assu_done));
        } else {
            mConfirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the party size, and the form response id when one exists, into mSessionSignup before
     * sending it, so the JSON returned to the caller carries the values that were booked.
     */
    private void reserve(ActivityService activityService, int partySize, Integer formResponseId) {
        startProgress("Reserving your spot...");

        // A null id comes from the path without a form and leaves any id already in the parsed
        // signup untouched.
        if (formResponseId != null)
            mSessionSignup.formResponseId = formResponseId;

        mSessionSignup.partySize = partySize;

        activityService.signupSession(Common.getMemberID(this), mSessionSignup.activityId,
                mSessionSignup.activitySessionId, mSessionSignup).enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();

                SignupResponse result = response.body();
                // Retrofit gives a null body for a non-2xx reply as well, so server errors end
                // here, close the screen and send no result.
                if (result == null) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String status = result.status;
                    // "full" and any unknown status close the screen. "success" and
                    // "already_signed_up" are both treated as booked.
                    if (status.equalsIgnoreCase("full")) {
                        signupSuccessful(false);
                        Toast.makeText(getBaseContext(), "Maximum reservations reached. Contact the club for support.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else if (status.equalsIgnoreCase("success") ||
                            status.equalsIgnoreCase("already_signed_up")) {
                        signupSuccessful(true);
                        mStatusTextView.setText("You are attending");
                        mStatusTextView.setVisibility(View.VISIBLE);
                        mConfirmButton.setVisibility(View.GONE);
                        mCancelButton.setText(getString(R.string.assu_done));
                        Toast.makeText(getBaseContext(), "Congratulations, your spot is booked.",
                                Toast.LENGTH_LONG).show();

                        // On success the screen stays open showing Done; the caller receives
                        // RESULT_OK with the signup JSON and position once the member closes it.
                        Intent intent = new Intent();
                        intent.putExtra("signup", new Gson().toJson(mSessionSignup));
                        intent.putExtra("position", mItemPosition);
                        setResult(RESULT_OK, intent);
                    } else {
                        signupSuccessful(false);
                        Toast.makeText(getBaseContext(), "Something went wrong. Please try again later.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                signupSuccessful(false);
                Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Unlike reserve, this sends the party size and form id as form fields and leaves
     * mSessionSignup unchanged, so the returned "signup" JSON is the signup as it was received.
     */
    private void joinWaitlist(ActivityService activityService, int partySize, Integer formResponseId) {
        startProgress("Joining waitlist...");

        HashMap<String, String> formData = new HashMap<>();
        // With no form the id is sent as an empty string rather than left out.
        formData.put("form_response_id", formResponseId != null ? formResponseId.toString() : "");
        formData.put("party_size", Integer.toString(partySize));

        activityService.signupWaitlist(Common.getMemberID(this), mSessionSignup.activityId,
                mSessionSignup.activitySessionId, formData).enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();

                SignupResponse result = response.body();
                if (result == null) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String status = result.status;
                    if (status.equalsIgnoreCase("full")) {
                        signupSuccessful(false);
                        Toast.makeText(getBaseContext(), "Sorry, the waitlist is full. Contact the club for support.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else if (status.equalsIgnoreCase("success") ||
                            status.equalsIgnoreCase("already_signed_up")) {
                        signupSuccessful(true);
                        // After signupSuccessful, this swaps in the waitlist message and keeps
                        // Confirm hidden.
                        updateStatus("You are on the waitlist. You will receive a notification if a spot comes available.", true);
                        mStatusTextView.setTextSize(16);
                        Toast.makeText(getBaseContext(), "Congratulations, you're on the waitlist.",
                                Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.putExtra("signup", new Gson().toJson(mSessionSignup));
                        intent.putExtra("position", mItemPosition);
                        setResult(RESULT_OK, intent);
                    } else {
                        signupSuccessful(false);
                        Toast.makeText(getBaseContext(), "Something went wrong. Please try again later.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                signupSuccessful(false);
                Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Both paths go through here, whether from onConfirmClicked directly or from onActivityResult
     * after the client form.
     */
    private void signUp(int partySize, Integer formResponseId) {
        ActivityService activityService =
                Common.getRetrofit(this).create(ActivityService.class);

        if (mJoiningWaitlist)
            joinWaitlist(activityService, partySize, formResponseId);
        else
            reserve(activityService, partySize, formResponseId);
    }

    /**
     * Request code 101 must match the check in onActivityResult. The chosen party size travels
     * with the form and is read back from its result, so it is not lost while the form is open.
     */
    private void launchClientForm(int preselectedPartySize) {
        Intent intent = new Intent(this, ClientFormActivity.class);
        intent.putExtra("form_code", mActivitySession.registrationClientFormCode);
        intent.putExtra("subject", mActivitySession.registrationClientFormName);

        intent.putExtra("unavailable_message", "This form is currently unavailable.");
        intent.putExtra("preselected_party_size", preselectedPartySize);

        startActivityForResult(intent, 101);
    }

    /**
     * Callback that receives the party size once it is known, either from the dialog or
     * immediately.
     */
    interface OnPartySizeCollected {
        void OnCollected(int partySize);
    }

    /**
     * When more than one attendee is allowed, a list from "1 Attendee" up to the maximum is shown.
     * A maximum of 1 or less skips the dialog and reports 1.
     */
    public void CollectPartySize(int maxPartySize, OnPartySizeCollected onPartySizeCollected) {
        if (maxPartySize > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            CustomTextView title = new CustomTextView(this);
            title.setText("Please select the total number of attendees, including yourself, that will be attending the event.");
            title.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);
            title.setGravity(Gravity.CENTER);
            title.setPadding(20, 20, 20, 0);
            title.setTextColor(Color.BLACK);
            builder.setCustomTitle(title);

            // One entry per allowed size: a maximum of 3 gives "1 Attendee", "2 Attendees", "3
            // Attendees".
            CharSequence[] items = new CharSequence[maxPartySize];
            for (int i = 0; i < items.length; i++) {
                items[i] = String.format("%d %s", i + 1, (i + 1) == 1 ? "Attendee" : "Attendees");
            }
            // The first entry is pre-selected, but only a tap reports a size, as the 0-based index
            // plus one; picking the third entry reports 3. Dismissing the dialog without a tap
            // starts no signup.
            builder.setSingleChoiceItems(items, 0, (dialog, which) -> {
               dialog.dismiss();
               onPartySizeCollected.OnCollected(which + 1);
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            onPartySizeCollected.OnCollected(1);
        }
    }

    public void onCancelClicked(View view) {
        finish();
    }

    public void onConfirmClicked(View view) {
        // On the waitlist only the session's party limit applies. For a reservation the remaining
        // spots also cap it: maxSignups 10, signupCount 8 and maxPartySize 4 give min(2, 4) = 2.
        int maxPartySize = mJoiningWaitlist ? mActivitySession.maxPartySize :
                Math.min(mActivitySession.maxSignups - mActivitySession.signupCount, mActivitySession.maxPartySize);
        CollectPartySize(maxPartySize,partySize -> {
            // With a form code the signup waits for the form result in onActivityResult; without
            // one it starts now with no form response id.
            if (Common.isStringValid(mActivitySession.registrationClientFormCode)) {
                launchClientForm(partySize);
            }
            else {
                signUp(partySize, null);
            }

        });
    }

    /**
     * Hides the button and both result views and shows the spinner while the roster loads. Ids
     * come from the signup first, then the session, and fall back to 0 if neither exists.
     */
    public void onViewAttendeesClicked(View view) {
        mViewAttendeesButton.setVisibility(View.GONE);
        mAttendeesRecyclerView.setVisibility(View.GONE);
        mAttendeesEmptyTextView.setVisibility(View.GONE);
        mViewAttendeesProgressBar.setVisibility(View.VISIBLE);

        int activityId = 0;
        int sessionId = 0;
        if (mSessionSignup != null) {
            activityId = mSessionSignup.activityId;
            sessionId = mSessionSignup.activitySessionId;
        } else if (mActivitySession != null) {
            activityId = mActivitySession.activityId;
            sessionId = mActivitySession.activitySessionId;
        }

        Common.getRetrofit(this).create(NewsfeedService.class).getRoster(Common.getMemberID(ActivitySessionSignupActivity.this),
                activityId, sessionId).enqueue(new Callback<ArrayList<RosterData>>() {
            @Override
            public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                mViewAttendeesProgressBar.setVisibility(View.GONE);
                // A non-empty list fills the adapter and shows both headers; an empty list shows
                // the empty text. An unsuccessful reply only shows a toast and leaves the button
                // hidden.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() > 0) {
                        mAttendeesAdapter.refresh(response.body());
                        mAttendeesRecyclerView.setVisibility(View.VISIBLE);
                        mAttendeesHeaderTextView.setVisibility(View.VISIBLE);
                        mDetailsHeaderTextView.setVisibility(View.VISIBLE);
                    } else
                        mAttendeesEmptyTextView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(ActivitySessionSignupActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                mViewAttendeesProgressBar.setVisibility(View.GONE);
                // After a network failure the button comes back so the member can try again.
                mViewAttendeesButton.setVisibility(View.VISIBLE);
                Toast.makeText(ActivitySessionSignupActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code must be 101 and the result code FORM_SUBMITTED. A form closed any other way, for
        // example with Back, starts no signup.
        if (requestCode == 101 && resultCode == ClientFormActivity.FORM_SUBMITTED && data != null) {
            // Reads the party size back under the same key launchClientForm sent, defaulting to 1;
            // a missing form response id becomes 0.
            int partySize  = data.getIntExtra("preselected_party_size", 1);
            int formResponseId = data.getIntExtra("form_response_id", 0);
            signUp(partySize, formResponseId);
        }
    }
}
