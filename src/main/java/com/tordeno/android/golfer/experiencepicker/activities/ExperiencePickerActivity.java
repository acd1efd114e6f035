package com.tordeno.android.golfer.experiencepicker.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.experiencepicker.adapter.ExperiencePickerListAdapter;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the experiences passed in the intent extra; each row can call, get directions or launch
 * that experience. The toolbar's left option goes back.
 */
public class ExperiencePickerActivity extends ProgressDialogActivity implements ExperiencePickerListAdapter.ExperiencePickerListener,
        ToolbarView.ToolbarViewListener {

    // Constants
    public static final String EXPERIENCE_PICKER_LIST_KEY = "experience_picker_list_key";

    // Extra Constants
    private final static int MAX_ITEM_ON_SCREEN = 3;

    // Views
    private ToolbarView mToolbar;

    // Variables
    private ArrayList<Experience> mExperiences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_picker);

        // Get the experience list
        mExperiences = this.getIntent().getParcelableArrayListExtra(EXPERIENCE_PICKER_LIST_KEY);

        // Must run after setContentView, because setupUI looks up views from that layout.
        setupUI();
    }

    @Override
    protected void onResume() {

        super.onResume();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Runs in onResume so the screen is logged each time it returns to the foreground, not
        // just on creation.
        firebaseAnalytics.setCurrentScreen(this, "Experience Picker", null /* class override */);
    }

    /**
     * Sets up the UI view objects and other user interface stuff here.
     */
    private void setupUI() {

        mToolbar = findViewById(R.id.experience_picker_toolbar);
        mToolbar.setToolbarViewListener(this);

        // Initialise the experience recycler view.
        RecyclerView recyclerView = findViewById(R.id.experience_picker_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // getItemHeight reads mToolbar's layout params, so the toolbar lookup above must stay
        // first. The height is worked out once here and used for every row.
        ExperiencePickerListAdapter experiencePickerListAdapter = new ExperiencePickerListAdapter(this, mExperiences,
                getItemHeight(), this);

        recyclerView.setAdapter(experiencePickerListAdapter);
    }

    /**
     * Gets the height of the current display screen (Height includes Status bar)
     *
     * @return {@link int} Display Screen Height
     */
    private int getDisplayHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Calculates the height of the status bar
     *
     * @return {@link int} Status bar height
     */
    private int getStatusBarHeight() {

        // getIdentifier returns 0 when the platform has no such dimen, so the height stays 0.
        int statusBarHeight = 0;

        // Get the ID for status bar height
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        // Check if the ID is correct
        if (statusBarHeightId > 0) {

            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }

        return statusBarHeight;
    }

    /**
     * Calculates the height of the navigation bar
     *
     * @return {@link int} Navigation bar height
     */
    private int getNavigationBarHeight() {

        // Stays 0 when the platform defines no navigation bar dimen.
        int navigationBarHeight = 0;

        // Get the ID for navigation bar height
        int navigationBarID = getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        // Check if the ID is correct
        if (navigationBarID > 0) {

            navigationBarHeight = getResources().getDimensionPixelSize(navigationBarID);
        }

        return navigationBarHeight;
    }

    /**
     * Calculates the height of an item view of the recycler view, so that we have 3 items in
     * full screen, on the recycler view.
     *
     * @return {@link int} Height of an item view
     */
    private int getItemHeight() {

        // This needs the toolbar's layout height to be a fixed pixel size. Integer division
        // truncates: with display 2000, status 60, toolbar 140 and navigation 120, (2000 - 60 -
        // 140 - 120 + 6) / 3 = 562.
        return (getDisplayHeight() - getStatusBarHeight() -
                mToolbar.getLayoutParams().height - getNavigationBarHeight() + 6) / MAX_ITEM_ON_SCREEN;
    }

    @Override
    public void onPhoneClicked(int position) {

        Experience selectedExperience = mExperiences.get(position);

        String phone = "tel:" + selectedExperience.organizationPhone;
        // Without the call permission the number is offered in the dialer instead.
        Intent intent = new Intent(checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse(phone));
        startActivity(intent);
    }

    @Override
    public void onDirectionsClicked(int position) {

        String url = "http://maps.google.com/maps?daddr=" + mExperiences.get(position).organizationAddress;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onLaunchClicked(int position) {

        Experience selectedExperience = mExperiences.get(position);

        try {

            // A malformed settings string throws JSONException. That skips every later step in
            // this block, but finish() still runs.
            if(ApplicationPS.getInstance().debugEnabled){

                ApplicationPS.getInstance().experienceConfig = new JSONObject(selectedExperience.testSettings);
            }
            else {

                ApplicationPS.getInstance().experienceConfig = new JSONObject(selectedExperience.prodSettings);
            }

            ApplicationPS.getInstance().currentOrganizationCode = selectedExperience.organizationCode;

            // Get the shared preferences
            SecurePreferences preferences = new SecurePreferences(ExperiencePickerActivity.this,
                    "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
            String currentGolferGroups = ApplicationPS.getInstance().getCurrentGolferGroups();
            String oldOrganizationCode = preferences.getString("organization_code");
            // Kept so the next switch, and the next start, know the organization now chosen.
            preferences.put("organization_code", selectedExperience.organizationCode);
            // The pipes on both sides match only a whole code, not part of a longer one. Every
            // match is replaced. If the old code is absent, the string is unchanged. Example:
            // "|A|B|" with old "A" and new "C" gives "|C|B|".
            currentGolferGroups = currentGolferGroups.replace("|" + oldOrganizationCode + "|",
                    "|" + selectedExperience.organizationCode + "|");
            ApplicationPS.getInstance().setCurrentGolferGroups(ExperiencePickerActivity.this, currentGolferGroups);

            // Send broadcast to hide menu
            Intent intent = new Intent("HideMenu");
            // A local broadcast reaches only receivers registered in this app's process.
            LocalBroadcastManager.getInstance(ExperiencePickerActivity.this).sendBroadcast(intent);
        }
        catch (Exception e) {
            
            // Do nothing
        }

        // Runs whether or not the steps above succeeded.
        finish();
    }

    @Override
    public void leftOptionClicked() {

        // The left toolbar option acts as back.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

        // Do nothing
    }
}
