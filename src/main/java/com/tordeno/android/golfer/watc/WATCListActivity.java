/*
 * Lists the golfer's mutual friendships from the WATC service with pull-to-refresh, and opens the
 * social group screen for a tapped row. onCreate creates both Retrofit services, reads the member
 * ID, builds the toolbar, refresh layout and adapter, and may prompt for location. onResume and
 * onRefresh both call loadData, so the list reloads each time the screen returns to the
 * foreground. A response with no friendships launches the intro screen at most once per activity
 * instance, and setUpForEmptyData switches between the list and the empty-state text after each
 * load.
 */
package com.tordeno.android.golfer.watc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.adapters.WATCListAdapter;
import com.tordeno.android.golfer.watc.friends.FriendsListActivity;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.golfer.watc.models.FriendshipsResponse;
import com.tordeno.android.golfer.watc.services.WATCService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.location.LocationPromptActivity;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ToolbarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WATCListActivity extends AppCompatActivity implements ToolbarView.ToolbarViewListener,
                                            SwipeRefreshLayout.OnRefreshListener{

    private String TAG = "WATCListActivity";

    private RecyclerView mRecyclerView;
    private WATCListAdapter mAdapter;
    private RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WATCService mWATCService;
    private SocialGroupService mSocialGroupsService;
    private String mGolferId;
    private CustomTextView mEmptyDataSetTextView;
    /**
     * Guards launchIntro; a new activity instance starts with false, so a recreated screen can
     * show the intro again.
     */
    private boolean mIntroShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watc_list);

        // Both services come from the same Retrofit instance that Common provides.
        Retrofit retrofit = Common.getRetrofit(this);
        mWATCService = retrofit.create(WATCService.class);
        mSocialGroupsService = retrofit.create(SocialGroupService.class);
        // Sent as the golfer ID in every friendship and group request made by this screen.
        mGolferId = Common.getMemberID(this);

        // setupUI must run before loadData because loadData uses mSwipeRefreshLayout; onCreate
        // always runs before the onResume that calls loadData.
        setupUI();
        setupAdapter();

        handleLocationWarning();

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "loading data...");
        loadData();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen to Firebase Analytics under the name "WATC" each time it resumes.
        firebaseAnalytics.setCurrentScreen(this, "WATC", null /* class override */);
    }

    private void setUpForEmptyData() {
        // A null list and a zero-size list both count as empty: the empty-state text shows and the
        // list hides, otherwise the reverse.
        final boolean isDataEmpty =  mAdapter.getFriendships() == null || mAdapter.getFriendships().size() == 0;
        mEmptyDataSetTextView.setVisibility(isDataEmpty ? View.VISIBLE :View.GONE);
        mRecyclerView.setVisibility(isDataEmpty ? View.GONE : View.VISIBLE);
    }

    private void setupUI() {
        String toolBarTitle;

        if (getIntent().getExtras() != null) {
            // If extras exist without a "title" key, getString returns null, and the null check
            // below leaves the toolbar's own title in place.
            toolBarTitle = getIntent().getExtras().getString("title");
        } else {
            toolBarTitle = "Who's At The Club";
        }

        final ToolbarView toolbar = findViewById(R.id.watc_list_toolbar);
        toolbar.setToolbarViewListener(this);
        if (toolBarTitle != null) {
            toolbar.setToolbarTitle(toolBarTitle);
        }
        setSupportActionBar(toolbar);

        mSwipeRefreshLayout = findViewById(R.id.watc_list_refresh_layout);
        // The refresh spinner uses the app's menu section color.
        mSwipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyDataSetTextView = findViewById(R.id.watc_list_empty_data_text_view);
        mEmptyDataSetTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 20f);
    }

    private void handleLocationWarning() {
        // Warning is on by default; only the config flag turns it off, and a JSONException leaves
        // it on.
        boolean shouldWarn = true;
        if (ApplicationPS.getInstance().configHas("PacesetterWATCConfig")) {
            final JSONObject config = ApplicationPS.getInstance().getDictionary("PacesetterWATCConfig");

            if (config.has("shouldLocationWarn")) {
                try {
                    shouldWarn = config.getBoolean("shouldLocationWarn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The location prompt opens only when warnings are on and location is off.
        if (shouldWarn && !Common.isLocationEnabled(this)) {
            LocationPromptActivity.open(this);
        }
    }

    private void setupAdapter() {
        // Creates the RecyclerView and layout manager only once, while the adapter and its click
        // handler are rebuilt on each call.
        if (mRecyclerView == null) {
            mRecyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            mRecyclerView = findViewById(R.id.watc_list_recycler_view);
            mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        }

        // Tapping a row fetches its group (the server answers with a list holding it), then opens
        // the group screen. Retrofit gives a null body for a non-2xx response; open() ignores null.
        mAdapter = new WATCListAdapter(this, null, (final Friendship friendship) -> {

            mSocialGroupsService.fetchGroup(mGolferId, friendship.socialGroupId.toString()).enqueue(new Callback<List<SocialGroup>>() {
                @Override
                public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                    // Only the first group in the response is used, and an empty list is treated
                    // like a missing body.
                    SocialGroup socialGroup = response.body() == null || response.body().isEmpty() ? null : response.body().get(0);
                    WATCGroupsActivity.open(WATCListActivity.this, socialGroup);
                }

                @Override
                public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                    // On a network failure the user sees a toast and stays on the list; no group
                    // screen opens.
                    Log.e(TAG, "failure getting WATC group " + friendship.socialGroupId, t);
                    Toast.makeText(WATCListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            });
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    final void loadData() {
        // Avoids restarting the spinner when a swipe has already turned it on.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mWATCService.getFriendships(mGolferId, true).enqueue(new Callback<FriendshipsResponse>() {

            @Override
            public void onResponse(Call<FriendshipsResponse> call, Response<FriendshipsResponse> response) {
                FriendshipsResponse friendshipsResponse = response.body();

                // The check uses totalFriendshipCount, but the rows come from the mutual list, so
                // a positive count with an empty mutual list still shows the empty-state text.
                if (friendshipsResponse != null && friendshipsResponse.totalFriendshipCount > 0) {
                    mAdapter.setFriendships(friendshipsResponse.mutual);
                    setUpForEmptyData();
                } else {
                    // A null body, as from a non-2xx response, or a zero count leaves the
                    // adapter's earlier data in place and tries the intro.
                    launchIntro();
                    setUpForEmptyData();
                }

                // The spinner stops after either branch.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<FriendshipsResponse> call, Throwable t) {
                Log.e(TAG, "failure getting WATC groups", t);
                Toast.makeText(WATCListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                // A failure keeps the previous rows, and the empty-state check reflects what the
                // adapter still holds.
                setUpForEmptyData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void launchIntro() {
        // At most one intro per activity instance, even though every resume and refresh can reach
        // here.
        if (mIntroShown) {
            return;
        }
        String customTitle = "";
        String backgroundImg = "";
        String customText = "";
        String clubLogo = "";
        // Values default to empty strings, which open() leaves out. optString also gives "" for
        // missing keys, and a non-object introConfig keeps the defaults through the catch.
        if (ApplicationPS.getInstance().configHas("PacesetterWATCConfig")) {
            final JSONObject watcConfig = ApplicationPS.getInstance().getDictionary("PacesetterWATCConfig");
            if (watcConfig.has("introConfig")) {
                try {
                    final JSONObject introConfig = watcConfig.getJSONObject("introConfig");
                    customTitle = introConfig.optString("customTitle", "");
                    backgroundImg = introConfig.optString("backgroundImg", "");
                    customText = introConfig.optString("customText", "");
                    clubLogo = introConfig.optString("clubLogo", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set before opening, so later empty loads on resume after the intro closes do not open it
        // again.
        mIntroShown = true;

        WATCIntroActivity.open(this, customTitle, backgroundImg, customText, clubLogo);
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option closes this screen.
        finish();
    }

    @Override
    public void rightOptionClicked() {

        // Opens the friends list; coming back triggers onResume, which reloads the friendships.
        startActivity(new Intent(this, FriendsListActivity.class));
    }

    @Override
    public void onRefresh() {
        // The swipe has already turned the spinner on, so loadData skips setting it again.
        loadData();
    }

}
