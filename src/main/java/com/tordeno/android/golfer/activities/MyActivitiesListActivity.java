/*
 * Lists the member's booked sessions in a vertical RecyclerView, loaded from the activity service,
 * and handles taps and cancellations on them. onCreate reads the launch extras, builds the views,
 * then starts one of two loads chosen by "showAllEvents". Both loads share one callback that
 * either fills the list adapter or shows the no-data text, and it may open the waitlist claim
 * screen. A tap opens session detail, or, for newsfeed entries, first fetches a roster and then
 * opens newsfeed detail. A confirmed cancellation calls the service and then reloads with the same
 * load that onCreate chose, so the list reflects the change.
 */
package com.tordeno.android.golfer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.adapter.MyActivityListAdapter;
import com.tordeno.android.golfer.newsfeed.NewsfeedDetailActivity;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.OrderedSectionedListAdapter;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyActivitiesListActivity
    extends ProgressDialogActivity
    implements MyActivityListAdapter.ActivityListItemClickListener, ToolbarView.ToolbarViewListener {

    /**
     * Log tag used when a session load fails.
     */
    String TAG = "ActivityListActivity";
    ActivityService api;

    /**
     * Anonymous callbacks use this to refer to the activity for toasts, dialogs and screen
     * launches, because inside an anonymous class "this" means the callback itself.
     */
    final MyActivitiesListActivity self = this;

    /**
     * The sessions currently shown. setupAdapter starts it as an empty list, and each successful
     * non-empty load replaces it. showWaitlistClaim then searches it.
     */
    private ArrayList<BookedSession> mBookedSessions;

    /**
     * When true, loads ask the service for newsfeed sessions, and every tapped session takes the
     * newsfeed detail path.
     */
    private boolean isNewsfeed;
    boolean showAllEvents;
    /**
     * Optional tag filter from the extras. Any value that Common.isStringValid rejects is sent as
     * null.
     */
    private String tags;

    private RecyclerView recyclerView;
    private OrderedSectionedListAdapter<BookedSession> adapter;

    private MyActivityListAdapter myActivityListAdapter;
    private CustomTextView noDataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_activities);

        Bundle bundle = getIntent().getExtras();
        // A missing boolean extra reads as false, and a missing "tags" extra reads as the empty
        // string.
        this.isNewsfeed = bundle.getBoolean("is_newsfeed");
        this.showAllEvents = bundle.getBoolean("showAllEvents", false);
        this.tags = bundle.getString("tags", "");

        this.api = Common.getRetrofit(this).create(ActivityService.class);
        // This must run before a load starts, because the response callback uses
        // myActivityListAdapter, recyclerView and noDataTextView, which are assigned here.
        setupUI(bundle.getString("title"));

        if (this.showAllEvents) {
            loadAllSessions();
        } else {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "My Activities", null);

    }


    // server call
    final void loadData() {
        startProgress("Loading...");

        // The newsfeed flag is sent as the string "true" or "false", not as a boolean.
        Call<ArrayList<BookedSession>> call =
                api.listMySessions(
                        Common.getMemberID(this),
                        this.isNewsfeed ? "true" : "false",
                        Common.isStringValid(tags) ? tags : null);
        call.enqueue(getCallback());
    }

    final void loadAllSessions() {
        startProgress("Loading...");
        Call<ArrayList<BookedSession>> call =
                api.listAllMySessions(Common.getMemberID(this), Common.isStringValid(tags) ? tags : null);
        call.enqueue(getCallback());
    }

    /**
     * Shared by both loads. Only a successful response with a non-empty body replaces the list. An
     * unsuccessful status, a null body or an empty list replaces the list with the no-data text. A
     * network failure leaves the views as they were and shows a toast.
     */
    private Callback<ArrayList<BookedSession>> getCallback() {
        return new Callback<ArrayList<BookedSession>>() {
            @Override
            public void onResponse(Call<ArrayList<BookedSession>> call,
                                   Response<ArrayList<BookedSession>> response) {
                endProgress();

                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    mBookedSessions = response.body();
                    // Runs after mBookedSessions is replaced, so the claim lookup searches the
                    // newly loaded sessions.
                    showWaitlistClaim();
                    myActivityListAdapter.refresh(mBookedSessions);
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BookedSession>> call, Throwable t) {

                Log.e(TAG, "loading my booked sessions", t);

                endProgress();
                Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Opens the claim screen, once, for the session named by "claimed_session_id". An absent or 0 id, or
     * an id not in the loaded list, does nothing. Only the first match is opened.
     */
    private void showWaitlistClaim() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        final int sessionId = bundle.getInt("claimed_session_id", 0);
        if (sessionId == 0) return;

        for (BookedSession s : mBookedSessions) {
            if (s.activitySessionId == sessionId) {
                // The extra is removed before the claim screen opens. Later reloads, such as the
                // one after a cancellation, then find no id and do not reopen it.
                getIntent().removeExtra("claimed_session_id");
                ActivityWaitlistClaimActivity.open(self, s);
                return;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // UI events

    /**
     * set up the UI views and populates them with information.
     */
    private void setupUI(String title) {

        ToolbarView toolbarView = findViewById(R.id.my_activities_toolbar);
        toolbarView.setToolbarTitle(title);
        toolbarView.setToolbarViewListener(this);

        recyclerView = findViewById(R.id.rvMyActivities);
        setupAdapter();


        noDataTextView = findViewById(R.id.tvNoData);
        noDataTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 20.0f);

        noDataTextView.setVisibility(View.GONE);
    }

    /**
     * sets up RecyclerView adapter for the activity.
     */
    private void setupAdapter() {

        // The null check makes this setup run only once. mBookedSessions is given an empty list so
        // that the adapter has a list before the first load returns.
        if (myActivityListAdapter == null) {
            mBookedSessions = new ArrayList<BookedSession>();
            myActivityListAdapter = new MyActivityListAdapter(this, mBookedSessions, this, this.isNewsfeed, this.showAllEvents);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyActivitiesListActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
            recyclerView.setAdapter(myActivityListAdapter);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // item clicked action

    @Override
    public void onSessionClicked(BookedSession session) {

        // Session detail opens only when neither the screen nor the session is a newsfeed one. The
        // session is passed as JSON under "asd_booked_session".
        if (!this.isNewsfeed && !session.isNewsfeed) {
            Intent intent =
                    new Intent(MyActivitiesListActivity.this, ActivitySessionDetailActivity.class);
            intent.putExtra("asd_booked_session", new Gson().toJson(session));
            startActivity(intent);
        } else {
            startProgress("Loading...");

            // On the newsfeed path, the session is converted to newsfeed data, and its roster is
            // fetched before NewsfeedDetailActivity opens.
            final NewsfeedData newsfeedData = NewsfeedData.getNewsfeedDataWithBookedSession(session);

            // getting the roster
            final Intent intent = new Intent(MyActivitiesListActivity.this, NewsfeedDetailActivity.class);
            intent.putExtra("newsfeed_details", newsfeedData);

            Call<ArrayList<RosterData>> call =
                    Common.getRetrofit(this).create(NewsfeedService.class).getRoster(Common.getMemberID(this), newsfeedData.clientActivityId, newsfeedData.newsfeedId);
            call.enqueue(new Callback<ArrayList<RosterData>>() {
                @Override
                public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                    endProgress();

                    // Any HTTP response opens the detail screen. An unsuccessful response has a
                    // null body in Retrofit, so the roster extra is then null. On a network
                    // failure, the detail opens without the roster extra at all.
                    intent.putParcelableArrayListExtra("newsfeed_roster", response.body());
                    startActivity(intent);
                }

                @Override
                public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                    endProgress();
                    startActivity(intent);
                }
            });
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////
    // delete button

    @Override
    public void onDeleteClicked(BookedSession session) {
        // Both the dialog title and the service call follow session.waitlisted. A waitlisted
        // session cancels its waitlist spot, and any other session cancels its signup.
        String title = session.waitlisted ? "Remove Waitlist?" : "Remove Reservation?";
        String body = "Are you sure you want to cancel " + session.activityName + " at " + session.getStartDateTimeFormatted() + "?";
        Common.showAlertDialog(self, title, body, "Yes", "No", () -> {
            // Only the "Yes" action does anything. A session whose cancellations are blocked gets
            // an error dialog instead of a service call.
            if (!session.cancellationsBlocked()) {
                Call<Void> c = session.waitlisted ?
                        api.cancelWaitlist(Common.getMemberID(this), session.activityId, session.activitySessionId) :
                        api.cancelSessionSignup(Common.getMemberID(this), session.activityId, session.activitySessionId);

                c.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Any HTTP response, successful or not, reloads the list using the same
                        // load that onCreate chose.
                        endProgress();
                        if (showAllEvents) loadAllSessions();
                        else loadData();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        endProgress();
                        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                String message = "You cannot cancel your booking as the cancelation window has passed.";
                Common.showAlertDialog(self, "Cancelation Error", message, "OK", null, null);

            }
        }, null, null);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Toolbar button action

    @Override
    public void leftOptionClicked() {
        // The toolbar's left option acts as the back button.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

    }
}
