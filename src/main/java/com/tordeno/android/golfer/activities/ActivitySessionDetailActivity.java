/*
 * Shows the details of a session the member has already booked or joined the waitlist for, in a
 * dialog-styled window built from the signup layout. onCreate sizes the window, reads the booked
 * session from JSON in the intent and calls setupUI, which fills the text fields, hides the
 * confirm button and picks the status message. The attendee roster is not loaded up front:
 * onViewAttendeesClicked fetches it through NewsfeedService and switches between the progress bar,
 * the list, the empty label and the retry button depending on the outcome. Cancel simply finishes
 * the activity.
 */
package com.tordeno.android.golfer.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySessionDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key; its value must be a BookedSession serialised as JSON, and setupUI reads
     * fields from the result without a null check.
     */
    public static final String ASD_BOOKED_SESSION = "asd_booked_session";

    private BookedSession mBookedSession;
    private CustomTextView mAttendeesHeaderTextView;
    private CustomTextView mDetailsHeaderTextView;
    private ProgressBar mViewAttendeesProgressBar;
    private Button mViewAttendeesButton;
    private CustomTextView mAttendeesEmptyTextView;
    private NewsfeedRosterAdapter mAttendeesAdapter;
    private RecyclerView mAttendeesRecyclerView;
    private TextView mStatusTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_signup);
        setTheme(R.style.AppTheme_ASSUDialog);

        // set window size
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        // Width is 80% of the screen, e.g. 1080 px wide gives 864 px, while the height keeps the
        // window's current value.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), params.height);
        // Taps outside the window do not close it; only the cancel button finishes the activity.
        setFinishOnTouchOutside(false);

        // get session details passed in the intent
        mBookedSession = new Gson().fromJson(getIntent().getStringExtra(ASD_BOOKED_SESSION), BookedSession.class);
        // Starts with an empty roster, which is filled only after a successful fetch.
        mAttendeesAdapter = new NewsfeedRosterAdapter(this, new ArrayList<>());

        setupUI();
    }

    private void setupUI() {
        // top container and its elements
        RelativeLayout topContainer = findViewById(R.id.assu_top_container_layout);
        topContainer.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        mAttendeesHeaderTextView = findViewById(R.id.assu_attendees_textview);
        mAttendeesHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14);

        mDetailsHeaderTextView = findViewById(R.id.assu_details_textview);
        mDetailsHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14);

        // view attendees elements
        mViewAttendeesProgressBar = findViewById(R.id.assu_view_attendees_progress_bar);
        mViewAttendeesProgressBar.getIndeterminateDrawable().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.MULTIPLY);

        mViewAttendeesButton = findViewById(R.id.assu_view_attendees_button);
        mViewAttendeesButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mViewAttendeesButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        // When attendees are not public the button keeps the visibility set in the layout.
        if(mBookedSession.attendeesPublic) { // only show the attendee button when attendees are public
            mViewAttendeesButton.setVisibility(View.VISIBLE);
        }

        mAttendeesEmptyTextView = findViewById(R.id.assu_view_attendees_empty_text_view);
        mAttendeesEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 16);
        mAttendeesEmptyTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        mAttendeesRecyclerView = findViewById(R.id.assu_view_attendees_recycler_view);
        mAttendeesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mAttendeesRecyclerView.setAdapter(mAttendeesAdapter);

        // bottom buttons. Only cancel button is visible.
        Button cancelButton = findViewById(R.id.assu_cancel_button);
        cancelButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        Button confirmButton = findViewById(R.id.assu_confirm_button);
        // The layout is shared with the signup dialog, but a booked session has nothing to
        // confirm, so only cancel stays.
        confirmButton.setVisibility(View.GONE);

        // status
        mStatusTextView = findViewById(R.id.assu_status_textview);
        mStatusTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        mStatusTextView.setTextSize(16);

        // show booked or waitlist status
        if(mBookedSession.waitlisted) {
            updateStatus("You are on the waitlist. You will receive a notification if a spot comes available.");
        }
        else {
            updateStatus("You are attending");
        }

        CircleImageView profileImageView = findViewById(R.id.assu_profile_imageview);
        if(mBookedSession.resourceAvatarUrl != null) {
            Common.loadMaskedImage(this, mBookedSession.resourceAvatarUrl, profileImageView);
        }

        TextView nameTextView = findViewById(R.id.assu_name_textview);
        nameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        nameTextView.setText(mBookedSession.activityName);

        TextView timeTextView = findViewById(R.id.assu_time_textview);
        timeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        timeTextView.setText(mBookedSession.getStartDateTimeFormatted());

        TextView spotTextView = findViewById(R.id.assu_spot_textview);
        // Null and empty values hide the row instead of leaving a blank line; the host row below
        // does the same.
        if(mBookedSession.cellIdentifier != null && mBookedSession.cellIdentifier.length() > 0) {
            spotTextView.setText(mBookedSession.cellIdentifier);
        }
        else {
            spotTextView.setVisibility(View.GONE);
        }

        TextView hostTextView = findViewById(R.id.assu_host_textview);
        hostTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        if(mBookedSession.resourceName != null && mBookedSession.resourceName.length() > 0) {
            hostTextView.setText(mBookedSession.resourceName);
        }
        else {
            hostTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = findViewById(R.id.assu_description_textview);
        descriptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        descriptionTextView.setText(mBookedSession.activityDescription);
    }

    private void updateStatus(String message) {
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText(message);
    }

    public void onCancelClicked(View view) {
        finish();
    }

    /**
     * The button is hidden for the request and is shown again only when the request fails, so a
     * loaded roster is fetched at most once per dialog.
     */
    public void onViewAttendeesClicked(View view) {
        // Hides every roster view before the request, so only the progress bar shows while the
        // call is in flight.
        mViewAttendeesButton.setVisibility(View.GONE);
        mAttendeesRecyclerView.setVisibility(View.GONE);
        mAttendeesEmptyTextView.setVisibility(View.GONE);
        mViewAttendeesProgressBar.setVisibility(View.VISIBLE);

        // call retrofit service to get roster
        NewsfeedService service = Common.getRetrofit(this).create(NewsfeedService.class);
        service.getRoster(Common.getMemberID(this), mBookedSession.activityId, mBookedSession.activitySessionId).enqueue(new Callback<ArrayList<RosterData>>() {
            @Override
            public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                mViewAttendeesProgressBar.setVisibility(View.GONE);

                // The headers appear only with a non-empty roster; an empty one shows just the
                // empty label.
                if(response.isSuccessful() && response.body() != null) {
                    // update list if there are items
                    if(response.body().size() > 0) {
                        mAttendeesAdapter.refresh(response.body());

                        mAttendeesRecyclerView.setVisibility(View.VISIBLE);
                        mAttendeesHeaderTextView.setVisibility(View.VISIBLE);
                        mDetailsHeaderTextView.setVisibility(View.VISIBLE);
                    }
                    else { // show text explaining there are no attendees
                        mAttendeesEmptyTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // An unsuccessful HTTP reply shows a toast but leaves the view button hidden,
                    // unlike onFailure below.
                    Toast.makeText(ActivitySessionDetailActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                mViewAttendeesProgressBar.setVisibility(View.GONE);
                // Shows the button again after a transport failure so the member can retry the
                // fetch.
                mViewAttendeesButton.setVisibility(View.VISIBLE);
                Toast.makeText(ActivitySessionDetailActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
