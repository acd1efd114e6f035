/*
 * Shows the member's pending dining reservations and lets them pull to refresh, cancel one after
 * confirming, read its notes, or open the add-reservation screen. onCreate reads the intent
 * extras, builds the adapter over an empty list, creates the Retrofit service and wires the views.
 * onResume then calls refreshReservations, so the list reloads each time the screen comes to the
 * front. Every load toggles the progress dialog or swipe spinner along with the mLoading flag. The
 * adapter calls back into onCancelClicked and onNotesClicked, and a successful cancel triggers
 * another refresh.
 */
package com.tordeno.android.golfer.diningreservation;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.PendingDiningReservationsAdapter;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationResponse;
import com.tordeno.android.golfer.diningreservation.requests.PendingDiningReservationResponse;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingDiningReservationsActivity extends ProgressDialogActivity implements
        ToolbarView.ToolbarViewListener, PendingDiningReservationsAdapter.PendingDiningReservationsAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys callers use to pass the integration identifier and the optional banner
     * image; both are read once in onCreate.
     */
    public static final String DINING_RESERVATION_INTEGRATION_KEY = "dr_integration_key";
    public static final String DINING_RESERVATION_BANNER_IMAGE_KEY = "dr_banner_image_key";

    /**
     * Sent with every list and cancel request, and passed as the first launcher parameter for the
     * add screen.
     */
    private String mIntegration;
    private String mBannerImage;
    /**
     * Holds the latest server list; each successful refresh replaces it with a new list and hands
     * that list to the adapter, so the list given to the constructor is only the initial empty
     * one.
     */
    private ArrayList<PendingDiningReservation> mReservations;
    private PendingDiningReservationsAdapter mPendingDiningReservationsAdapter;
    private DiningReservationService mService;
    /**
     * Set by startLoadingIndicators and cleared by stopLoadingIndicators; rightOptionClicked
     * ignores taps while it is true. The cancel flow does not touch it.
     */
    private boolean mLoading;
    private CustomTextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_dining_reservations);

        mIntegration = getIntent().getStringExtra(DINING_RESERVATION_INTEGRATION_KEY);
        mBannerImage = getIntent().getStringExtra(DINING_RESERVATION_BANNER_IMAGE_KEY);

        mReservations = new ArrayList<>();
        // This activity is both the context and the listener, so button taps in a row arrive at
        // onCancelClicked and onNotesClicked.
        mPendingDiningReservationsAdapter = new PendingDiningReservationsAdapter(
                this, mReservations, this
        );

        mService = Common.getRetrofit(this).create(DiningReservationService.class);

        // Must run after the adapter is built, because setupUI attaches the adapter to the
        // RecyclerView and assigns the views that refreshReservations uses later from onResume.
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate also reloads the list when the user comes back from
        // the add-reservation screen.
        refreshReservations();
    }

    private void setupUI() {
        ToolbarView toolbar = findViewById(R.id.pending_reservations_toolbar);
        toolbar.setToolbarTitle("Pending Reservations");
        toolbar.setToolbarViewListener(this);

        mSwipeRefreshLayout = findViewById(R.id.pending_reservations_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.pending_reservations_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(30, 30, 30, 30));
        recyclerView.setAdapter(mPendingDiningReservationsAdapter);

        mEmptyTextView = findViewById(R.id.pending_reservations_empty_message);
    }

    /**
     * Sends client ID, integration and member ID and handles the reply asynchronously on the main
     * thread. The empty message is only updated on a successful response; on an error or failure
     * the previous rows and message visibility stay as they were.
     */
    final void refreshReservations() {
        startLoadingIndicators();

        mService.getReservations(Common.getClientID(this), mIntegration, Common.getMemberID(this))
                .enqueue(new Callback<PendingDiningReservationResponse>() {
            @Override
            public void onResponse(Call<PendingDiningReservationResponse> call, Response<PendingDiningReservationResponse> response) {
                stopLoadingIndicators();

                if (response.isSuccessful() && response.body() != null) {
                    // A missing reservations field becomes an empty list, so the size check and
                    // the adapter never see null.
                    mReservations = response.body().reservations != null ? response.body().reservations : new ArrayList<>();
                    mPendingDiningReservationsAdapter.refresh(mReservations);

                    if (mReservations.size() > 0) {
                        mEmptyTextView.setVisibility(View.GONE);
                    } else {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<PendingDiningReservationResponse> call, Throwable t) {
                stopLoadingIndicators();

                Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startLoadingIndicators() {
        // When the user started the load by swiping, the swipe spinner is already showing, so the
        // dialog is skipped; a load from onResume is not refreshing and shows the dialog.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            startProgress("Loading reservations...");
        }

        mLoading = true;
    }

    private void stopLoadingIndicators() {
        // Clears both indicators whichever one was shown, because the caller does not record which
        // one it started.
        endProgress();
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading = false;
    }

    final void navigateToAddReservation() {
        // The second slot stays null when there is no banner image
        String[] params = new String[2];
        params[0] = mIntegration;

        if (Common.isStringValid(mBannerImage)) {
            params[1] = mBannerImage;
        }

        // Opens the "diningreservations" launcher titled "Add a Reservation" with the integration
        // and optional banner as parameters.
        LauncherFactory.CreateLauncher(this, null, false,
                "Add a Reservation", "", "diningreservations",
                params).run();
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option behaves like the back button.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {
        // Blocks navigation while a list load is in flight.
        if (mLoading) return;
        navigateToAddReservation();
    }

    @Override
    public void onCancelClicked(PendingDiningReservation reservation) {
        String message = String.format("Are you sure you want to cancel your reservation at %s on %s at %s?",
                reservation.time, reservation.getDateString(), reservation.venue);
        // The lambda holds the cancel request, so nothing is sent until the dialog invokes it.
        Common.showAlertDialog(this, "Cancel Reservation", message, "Yes", "No", () -> {
            startProgress("Canceling reservation...");
            mService.cancelReservation(Common.getClientID(this), mIntegration, reservation.reservationId)
                    .enqueue(new Callback<DiningReservationResponse>() {
                        @Override
                        public void onResponse(Call<DiningReservationResponse> call, Response<DiningReservationResponse> response) {
                            endProgress();
                            if (response.isSuccessful()) {
                                // On success the whole list is fetched again rather than the row
                                // being removed locally, so the screen reflects the server's
                                // state; that refresh shows its own loading dialog.
                                refreshReservations();
                            } else {
                                Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<DiningReservationResponse> call, Throwable t) {
                            endProgress();
                            Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    });
        }, null, null);
    }

    @Override
    public void onNotesClicked(PendingDiningReservation reservation) {
        // The adapter only shows the notes button when the note is a valid string, so this dialog
        // normally has text to show.
        Common.showAlertDialog(this, "Additional Notes", reservation.note, "OK", null, null);
    }

    @Override
    public void onRefresh() {
        // On a pull-to-refresh the layout is already refreshing, so startLoadingIndicators skips
        // the progress dialog.
        refreshReservations();
    }
}
