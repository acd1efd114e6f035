/*
 * Lets a member pick a dining venue, day, time and party size with four steppers, search the
 * integration for free times, then tap a time to hold it and open the summary screen. The choices
 * live in mVenues with mVenueIndex, in mDateTime and in mPartySize; step changes them and
 * updateSteppers redraws them. The calls form a chain. Venues load first, and a search needs at
 * least one venue. A hold needs a time from the last successful search, and the booker lookup runs
 * only after a successful hold. The progress dialog stays up from the hold until the booker call
 * returns.
 */
package com.tordeno.android.golfer.diningreservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.DiningReservationAvailabilityAdapter;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationHoldRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.HorizontalStepperView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of a dining reservation: pick venue, date, time and party size, search the free
 * times, and hold one. The held time goes on to DiningReservationSummaryActivity.
 */
public class DiningReservationSearchActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener,
        HorizontalStepperView.HorizontalStepperListener, DiningReservationAvailabilityAdapter.DiningReservationAvailabilityAdapterClickListener {

    /**
     * Intent extra keys through which the caller passes the integration identifier and an optional
     * banner image URL.
     */
    public static final String INTEGRATION_KEY = "dr_integration_key";
    public static final String BANNER_IMAGE_KEY = "dr_banner_image_key";

    /**
     * Size of one time stepper step; from 19:00 one increment gives 19:30.
     */
    private static final int TIME_STEP_MINUTES = 30;

    private String mIntegration;
    private String mBannerImage;
    /**
     * Read from the summary screen's own key and handed back to it unchanged when the summary
     * opens.
     */
    private boolean mPendingReservation;
    private DiningReservationService mService;

    private ArrayList<DiningReservationVenue> mVenues = new ArrayList<>();
    /**
     * Index into mVenues; it means something only while mVenues is non-empty, which updateSteppers
     * and search both check.
     */
    private int mVenueIndex;
    private int mPartySize = 2;
    /**
     * Holds both the chosen day and the chosen time: the date stepper moves the day of this one
     * Calendar, and the time stepper moves its hour and minute.
     */
    private Calendar mDateTime;

    private HorizontalStepperView mVenueStepper;
    private HorizontalStepperView mDateStepper;
    private HorizontalStepperView mTimeStepper;
    private HorizontalStepperView mPartySizeStepper;
    private CustomTextView mEmptyTextView;

    /**
     * The request of the last successful search; the hold reuses its venue and party size, not the
     * steppers' current values.
     */
    private DiningReservationSearchRequest mRequest;
    /**
     * This list instance is the one passed to the adapter in setupUI, so results replace its
     * contents in place instead of reassigning the field.
     */
    private ArrayList<DiningReservationVenueAvailability> mTimes = new ArrayList<>();
    private DiningReservationAvailabilityAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dining_reservation_search);

        mIntegration = getIntent().getStringExtra(INTEGRATION_KEY);
        mBannerImage = getIntent().getStringExtra(BANNER_IMAGE_KEY);
        mPendingReservation = getIntent().getBooleanExtra(DiningReservationSummaryActivity.PENDING_RESERVATION_KEY, false);
        mService = Common.getRetrofit(this).create(DiningReservationService.class);

        // Today at 7 PM to start with.
        mDateTime = Calendar.getInstance();
        mDateTime.set(Calendar.HOUR_OF_DAY, 19);
        mDateTime.set(Calendar.MINUTE, 0);
        mDateTime.set(Calendar.SECOND, 0);
        mDateTime.set(Calendar.MILLISECOND, 0);

        // setupUI must run before loadVenues, because the venue callback calls updateSteppers,
        // which needs the stepper views found there.
        setupUI();
        loadVenues();
    }

    private void setupUI() {
        ToolbarView toolbarView = findViewById(R.id.dr_search_toolbar_view);
        toolbarView.setToolbarViewListener(this);

        ImageView bannerImageView = findViewById(R.id.dr_search_banner_image_view);
        // Without a usable banner URL the image view is hidden rather than left blank.
        if (Common.isStringValid(mBannerImage)) {
            Picasso.get().load(mBannerImage).into(bannerImageView);
        } else {
            bannerImageView.setVisibility(View.GONE);
        }

        mVenueStepper = findViewById(R.id.dr_search_venue_stepper);
        mDateStepper = findViewById(R.id.dr_search_date_stepper);
        mTimeStepper = findViewById(R.id.dr_search_time_stepper);
        mPartySizeStepper = findViewById(R.id.dr_search_party_size_stepper);
        mVenueStepper.setHorizontalStepperListener(this);
        mDateStepper.setHorizontalStepperListener(this);
        mTimeStepper.setHorizontalStepperListener(this);
        mPartySizeStepper.setHorizontalStepperListener(this);
        // The first draw shows an empty venue name, since the venues have not loaded yet.
        updateSteppers();

        Button searchButton = findViewById(R.id.dr_search_button);
        searchButton.setOnClickListener(v -> search());

        mEmptyTextView = findViewById(R.id.dr_search_empty_text_view);

        RecyclerView recyclerView = findViewById(R.id.dr_search_recycler_view);
        // Free times appear in a two-column grid, and the adapter reports taps through
        // onAvailableTimeClicked.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new DiningReservationAvailabilityAdapter(this, mTimes, this);
        recyclerView.setAdapter(mAdapter);
    }

    private void updateSteppers() {
        // The venue name stays blank until venues arrive. The date shows as weekday, month and
        // day, and the time in 12-hour form, e.g. 19:00 shows as 7:00 PM.
        mVenueStepper.updateValue(mVenues.size() > 0 ? mVenues.get(mVenueIndex).venueName : "");
        mDateStepper.updateDate(DateFormat.format("EEE, MMM d", mDateTime).toString());
        mTimeStepper.updateValue(DateFormat.format("h:mm a", mDateTime).toString());
        mPartySizeStepper.updateNumericValue(mPartySize);
    }

    private void loadVenues() {
        startProgress("Loading");
        mService.getVenues(Common.getClientID(this), mIntegration).enqueue(new Callback<ArrayList<DiningReservationVenue>>() {
            @Override
            public void onResponse(Call<ArrayList<DiningReservationVenue>> call, Response<ArrayList<DiningReservationVenue>> response) {
                endProgress();
                // An empty venue list counts as an error too; mVenues then stays empty, so the
                // venue stepper and search do nothing.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    mVenues = response.body();
                    // Reset to the first venue so the index always fits the new list.
                    mVenueIndex = 0;
                    updateSteppers();
                } else {
                    showDefaultErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DiningReservationVenue>> call, Throwable t) {
                endProgress();
                showDefaultErrorDialog();
            }
        });
    }

    @Override
    public void incrementStepperClicked(HorizontalStepperView view) {
        step(view, 1);
    }

    @Override
    public void decrementStepperClicked(HorizontalStepperView view) {
        step(view, -1);
    }

    @Override
    public void stepperValueClicked(HorizontalStepperView view) {
        // The value is changed with the buttons only.
    }

    /**
     * Applies one step of +1 or -1 to whichever stepper was pressed. A step that would leave the
     * allowed range is ignored and the value stays as it was. The steppers are redrawn either way.
     */
    private void step(HorizontalStepperView view, int direction) {
        if (view == mVenueStepper) {
            // With no venues loaded the size is 0, so no index passes and nothing moves.
            if (mVenueIndex + direction >= 0 && mVenueIndex + direction < mVenues.size()) {
                mVenueIndex += direction;
            }
        } else if (view == mDateStepper) {
            // Works on a copy so that mDateTime is untouched when the new day is refused.
            Calendar day = (Calendar) mDateTime.clone();
            day.add(Calendar.DAY_OF_MONTH, direction);
            // Midnight today is the lower bound, while day keeps the chosen time. Today at 19:00
            // is not before midnight today and passes; any time yesterday is before it and is
            // refused.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // No day before today.
            if (!day.before(today)) {
                mDateTime = day;
            }
        } else if (view == mTimeStepper) {
            // The time as minutes since midnight after the step. For example, 23:30 is 1410, and
            // +30 gives 1440, which the check below refuses.
            int minutes = mDateTime.get(Calendar.HOUR_OF_DAY) * 60 + mDateTime.get(Calendar.MINUTE) + direction * TIME_STEP_MINUTES;
            // The time stays within the chosen day.
            if (minutes >= 0 && minutes < 24 * 60) {
                // Division and remainder turn minutes back into hour and minute, e.g. 1170 gives
                // 19 and 30.
                mDateTime.set(Calendar.HOUR_OF_DAY, minutes / 60);
                mDateTime.set(Calendar.MINUTE, minutes % 60);
            }
        } else if (view == mPartySizeStepper) {
            // Party size never goes below 1.
            if (mPartySize + direction >= 1) {
                mPartySize += direction;
            }
        }
        updateSteppers();
    }

    private void search() {
        // There is nothing to search before venues load.
        if (mVenues.size() == 0) {
            return;
        }
        // Built as a local so that it goes into mRequest only once its results arrive; changing
        // the steppers while the call runs cannot pair the times with a different request.
        DiningReservationSearchRequest request = new DiningReservationSearchRequest();
        request.venue = mVenues.get(mVenueIndex);
        request.partySize = mPartySize;
        // Date and time are sent in 24-hour form, e.g. 7 PM gives the time "19:00".
        request.date = DateFormat.format("yyyy-MM-dd", mDateTime).toString();
        request.time = DateFormat.format("HH:mm", mDateTime).toString();
        request.integration = mIntegration;
        // An unusable banner URL is sent as null rather than as the raw string.
        request.bannerImageUrl = Common.isStringValid(mBannerImage) ? mBannerImage : null;

        startProgress("Searching...");
        mService.search(Common.getClientID(this), mIntegration, request.venue.venueId, request).enqueue(new Callback<ArrayList<DiningReservationVenueAvailability>>() {
            @Override
            public void onResponse(Call<ArrayList<DiningReservationVenueAvailability>> call, Response<ArrayList<DiningReservationVenueAvailability>> response) {
                endProgress();
                // A successful but empty list is valid; it shows the empty text instead of an
                // error.
                if (response.isSuccessful() && response.body() != null) {
                    // The times shown always belong to the request they were found for.
                    mRequest = request;
                    mTimes.clear();
                    mTimes.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    mEmptyTextView.setVisibility(mTimes.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    showDefaultErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DiningReservationVenueAvailability>> call, Throwable t) {
                endProgress();
                showDefaultErrorDialog();
            }
        });
    }

    @Override
    public void onAvailableTimeClicked(int index) {
        // The index comes from the adapter showing mTimes, and mTimes is filled only together with
        // setting mRequest, so mRequest is set whenever a time can be tapped.
        DiningReservationVenueAvailability time = mTimes.get(index);
        DiningReservationHoldRequest holdRequest = new DiningReservationHoldRequest();
        holdRequest.golferId = Common.getMemberID(this);
        holdRequest.venueName = time.venueName;
        holdRequest.dateTime = time.dateTime;
        // The party size comes from the search this time was found for, not from the stepper,
        // which may have changed since.
        holdRequest.partySize = mRequest.partySize;

        startProgress("Holding...");
        mService.hold(Common.getClientID(this), mIntegration, mRequest.venue.venueId, holdRequest).enqueue(new Callback<DiningReservationHoldResponse>() {
            @Override
            public void onResponse(Call<DiningReservationHoldResponse> call, Response<DiningReservationHoldResponse> response) {
                // On success the progress dialog stays up; loadBooker ends it when the booker call
                // returns.
                if (response.isSuccessful() && response.body() != null) {
                    loadBooker(time, response.body());
                } else {
                    // Any unsuccessful hold answer is shown to the member as the time having been
                    // taken.
                    endProgress();
                    Common.showAlertDialog(DiningReservationSearchActivity.this, "Error", "Sorry, this time is no longer available.", "OK", null, null);
                }
            }

            @Override
            public void onFailure(Call<DiningReservationHoldResponse> call, Throwable t) {
                endProgress();
                showDefaultErrorDialog();
            }
        });
    }

    /**
     * The summary is opened even when the booker cannot be loaded; it then goes without one.
     */
    private void loadBooker(DiningReservationVenueAvailability time, DiningReservationHoldResponse hold) {
        mService.getBooker(Common.getClientID(this), mIntegration, Common.getMemberID(this)).enqueue(new Callback<DiningReservationBookerResponse>() {
            @Override
            public void onResponse(Call<DiningReservationBookerResponse> call, Response<DiningReservationBookerResponse> response) {
                endProgress();
                // An unsuccessful response passes null, and a successful one may still carry a
                // null body.
                openSummary(time, hold, response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<DiningReservationBookerResponse> call, Throwable t) {
                endProgress();
                openSummary(time, hold, null);
            }
        });
    }

    private void openSummary(DiningReservationVenueAvailability time, DiningReservationHoldResponse hold, DiningReservationBookerResponse booker) {
        Intent intent = new Intent(this, DiningReservationSummaryActivity.class);
        // mRequest is the search the chosen time came from, so the summary sees the same venue and
        // party size as the hold.
        intent.putExtra(DiningReservationSummaryActivity.REQUEST_KEY, mRequest);
        intent.putExtra(DiningReservationSummaryActivity.VENUE_KEY, time);
        intent.putExtra(DiningReservationSummaryActivity.HOLD_RESPONSE_KEY, hold);
        intent.putExtra(DiningReservationSummaryActivity.BOOKER_RESPONSE_KEY, booker);
        intent.putExtra(DiningReservationSummaryActivity.PENDING_RESERVATION_KEY, mPendingReservation);
        startActivity(intent);
    }

    private void showDefaultErrorDialog() {
        Common.showAlertDialog(this, "Error", "Sorry, something went wrong", "OK", null, null);
    }

    @Override
    public void leftOptionClicked() {
        // The toolbar's left option acts as back.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {
        // Do Nothing
    }
}
