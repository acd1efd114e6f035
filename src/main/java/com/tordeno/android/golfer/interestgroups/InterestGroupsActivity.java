/*
 * Shows the member's interest groups as a checklist, loads them from the server on creation and
 * saves the whole list from the toolbar's right option. Checkbox changes come from the adapter
 * through onGroupChecked, which edits the InterestGroup at that position in mGroups, and
 * rightOptionClicked sends mGroups as it stands. After a load the activity and adapter hold the
 * same list object, so edits and saves work on exactly what is displayed. Each request is wrapped
 * in a progress dialog; non-success replies and network failures end it with a toast.
 */
package com.tordeno.android.golfer.interestgroups;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.DividerItemDecoration;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestGroupsActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, InterestGroupsAdapter.InterestGroupAdapterListener
{
    private InterestGroupService mService;

    /**
     * Shared with the adapter; replaced by the loaded list and then handed to the adapter again.
     */
    private ArrayList<InterestGroup> mGroups;

    private ToolbarView mToolbarView;
    private CustomTextView mEmptyTextView;

    private InterestGroupsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_groups);

        // Built before loadGroups, which uses it straight away.
        mService = Common.getRetrofit(this).create(InterestGroupService.class);

        mGroups = new ArrayList<>();

        // Must run before loadGroups, since the response callbacks use mEmptyTextView and
        // mAdapter.
        setupUI();

        loadGroups();

    }

    public void setupUI() {
        mToolbarView = findViewById(R.id.interest_groups_toolbar_view);
        mToolbarView.setToolbarViewListener(this);

        mEmptyTextView = findViewById(R.id.interest_groups_empty_text_view);
        mEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 20f);

        final RecyclerView recyclerView = findViewById(R.id.interest_groups_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        // Starts with the empty mGroups until the load completes.
        mAdapter = new InterestGroupsAdapter(this, mGroups, this);
        recyclerView.setAdapter(mAdapter);
    }

    public void loadGroups() {

        startProgress("Loading groups...");

        String versionName = "";

        // If the package lookup throws, the request is still sent with the initial versionName.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Client and member IDs come from Common and are sent with the app version.
        mService.getInterestGroups(Common.getClientID(this), Common.getMemberID(this), versionName).enqueue(new Callback<ArrayList<InterestGroup>>() {
            @Override
            public void onResponse(Call<ArrayList<InterestGroup>> call, Response<ArrayList<InterestGroup>> response) {

                if (response.isSuccessful() && response.body() != null) {

                    // Only this branch closes the dialog plainly; all other outcomes close it with
                    // a toast.
                    endProgress();

                    final ArrayList<InterestGroup> groups = response.body();

                    if (groups.size() > 0) {

                        mEmptyTextView.setVisibility(View.GONE);

                        // Keeps the activity's reference equal to the adapter's so onGroupChecked
                        // edits the rows on screen.
                        mGroups = groups;

                        mAdapter.refresh(mGroups);

                    } else {
                        // An empty reply shows the empty text and leaves mGroups and the adapter
                        // unchanged.
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }

                } else {
                    endProgressWithToast(InterestGroupsActivity.this, "Sorry, could not load groups at this time.");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InterestGroup>> call, Throwable t) {
                endProgressWithToast(InterestGroupsActivity.this, "Sorry, could not load groups at this time.");
            }
        });

    }

    @Override
    public void leftOptionClicked() {
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

        startProgress("Saving groups...");

        // Sends every group, changed or not, with its current inGroup flag.
        mService.saveGroups(Common.getClientID(this), Common.getMemberID(this), mGroups).enqueue(new Callback<InterestGroupResponse>() {
            @Override
            public void onResponse(Call<InterestGroupResponse> call, Response<InterestGroupResponse> response) {

                if (response.isSuccessful() && response.body() != null) {

                    endProgress();

                    // When the server reports an affected feature, finish is passed as the
                    // dialog's callback; otherwise the screen closes at once.
                    if (response.body().featureAffected) {
                        Common.showAlertDialog(InterestGroupsActivity.this, "App Feature Changes", "Please note by changing your group status, you may see different features in your app.", "OK", null, () -> finish(), ApplicationPS.sharedInstance.getMenuSectionColor());
                    } else {
                        finish();
                    }

                } else {
                    endProgressWithToast(InterestGroupsActivity.this, "Sorry, something went wrong while saving your groups.");
                }

            }

            @Override
            public void onFailure(Call<InterestGroupResponse> call, Throwable t) {
                endProgressWithToast(InterestGroupsActivity.this, "Sorry, something went wrong while saving your groups.");
            }
        });
    }

    @Override
    public void onGroupChecked(boolean inGroup, int position) {
        // Updates the model in place; the position comes straight from the holder, with no bounds
        // check.
        mGroups.get(position).inGroup = inGroup;
    }
}
