/*
 * Shows a member's activity sessions for one day at a time, with a horizontal date picker above
 * the list. onCreate reads the list params and title from the intent extras and starts a Retrofit
 * load; the response replaces mActivitySessions and rebuilds the calendar. The calendar greys out
 * days that have no sessions, and each date pick filters the full list into
 * mSelectedDateActivitySessions, which the adapter shows. Tapping a row opens either the spot
 * picker or the signup dialog for that filtered row. onActivityResult then marks the session as
 * booked or waitlisted, and after a booking it offers a calendar event.
 */
package com.tordeno.android.golfer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.adapter.ActivityListAdapter;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityListActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener,
        ActivityListAdapter.ActivityListItemClickListener {
    public static final String ACTIVITIES_TITLE_KEY = "activities_title";
    public static final String ACTIVITIES_PARAM_KEY = "params";

    /**
     * Request codes let onActivityResult tell the returning screens apart; the spot picker and the
     * plain signup dialog both use CONFIRM_REQUEST, so both results take the same path.
     */
    public static final int CONFIRM_REQUEST = 1;
    public static final int CALENDAR_REQUEST = 2;
    public static final int WAIT_LIST_REQUEST = 3;

    private static final String TAG = "ActivityListActivity";

    // Params indicating how the list is to be loaded, used to initialize the class
    private ActivityListParams mParams = null;

    // Custom CalendarItemStyle used to show disabled dates on HorizontalCalendar
    private static CalendarItemStyle sDisabledItemStyle;

    // service to get activities
    private ActivityService mService;

    private String mTitle;

    // All activities
    private ArrayList<ActivitySession> mActivitySessions;

    // Activities that match the selected date
    private ArrayList<ActivitySession> mSelectedDateActivitySessions;

    // adapter to display activities
    private ActivityListAdapter mAdapter;

    // Label for when there are no activities
    private TextView mEmptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);

        // if params provided, load activities based on them
        Bundle options = getIntent().getExtras();
        if(options != null) {
            // Title and params are both optional here; the toolbar keeps its own title when mTitle
            // is null.
            mParams = (ActivityListParams) options.getSerializable(ACTIVITIES_PARAM_KEY);
            mTitle = options.getString(ACTIVITIES_TITLE_KEY);
        }

        mService = Common.getRetrofit(this).create(ActivityService.class);

        mActivitySessions = new ArrayList<>();
        // The adapter must exist before setupUI attaches it to the RecyclerView.
        mAdapter = new ActivityListAdapter(this, mActivitySessions, this);

        setupUI();
        loadActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics under the name "Activities" each time it comes
        // to the front.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Activities", null);
    }

    private void setupUI() {
        // setup toolbar
        ToolbarView toolbarView = findViewById(R.id.activity_list_toolbar);
        toolbarView.setToolbarViewListener(this);
        if(mTitle != null) {
            toolbarView.setToolbarTitle(mTitle);
        }
        setSupportActionBar(toolbarView);

        // setup activity recyclerview
        RecyclerView rv = findViewById(R.id.activity_list_recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int spacing = 20;
        // Adds the same gap of 20 on all four sides of every row.
        rv.addItemDecoration(new SpacingItemDecoration(spacing, spacing, spacing, spacing));
        rv.setAdapter(mAdapter);

        // setup empty message
        mEmptyMessage = findViewById(R.id.activity_list_empty_message);
        mEmptyMessage.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
    }

    private void loadActivities() {
        // Inside the anonymous Callback, this refers to the callback, so the Toast needs the saved
        // activity reference as its Context.
        final ActivityListActivity self = this;
        // Each outcome ends the progress: onResponse calls endProgress on every branch and
        // onFailure calls it before its toast.
        startProgress("Loading...");

        // call service
        mService.listSessions(Common.getMemberID(this), mParams.filterTags, mParams.instructorCode,
                        mParams.hideIfFull, mParams.weeksToLoad)
                .enqueue(new Callback<ActivityData>() {
                    @Override
                    public void onResponse(Call<ActivityData> call, Response<ActivityData> response) {
                        if(response.isSuccessful() && response.body() != null) {
                            ActivityData data = response.body();
                            // Copies the response sessions into a new list, so later filtering and
                            // edits do not touch the response object.
                            mActivitySessions = new ArrayList<>(data.sessions);
                            mAdapter.refresh(mActivitySessions);

                            // refresh calendar control
                            updateCalendar(data);
                        }

                        // An unsuccessful response leaves the previous list in place, so the first
                        // load still shows the empty message because the list starts empty.
                        if(mActivitySessions == null || mActivitySessions.size() == 0) {
                            // show empty message
                            mEmptyMessage.setVisibility(View.VISIBLE);
                        }
                        else {
                            // hide empty message
                            mEmptyMessage.setVisibility(View.GONE);
                        }

                        endProgress();
                    }

                    @Override
                    public void onFailure(Call<ActivityData> call, Throwable t) {
                        Log.e(TAG, "failure loading activity data", t);
                        endProgress();
                        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void updateCalendar(ActivityData data) {

        // date formatter used to get date strings
        SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yyyy", Locale.US);

        // determine start and end dates
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        try {
            // If either string fails to parse, that Calendar keeps the current time, so the range
            // falls back around today.
            startDate.setTime(dateFormatter.parse(data.startDate));
            endDate.setTime(dateFormatter.parse(data.endDate));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // expand the date range by one day on each side
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        endDate.add(Calendar.DAY_OF_MONTH, 1);

        // setup horizontal calendar
        HorizontalCalendar.Builder builder = new HorizontalCalendar.Builder(this, R.id.cvActivityDayPicker)
                .range(startDate, endDate)
                .datesNumberOnScreen(7)
                .configure()
                    .showTopText(false)
                    .textColor(ApplicationPS.sharedInstance.getMenuSectionFontColor(), ApplicationPS.sharedInstance.getMenuSectionColor())
                .end()
                // disable dates before today, after the last session, and dates without sessions
                .disableDates(new HorizontalCalendarPredicate() {
                    @Override
                    public boolean test(Calendar date) {
                        // true means disabled, so with no sessions every day in the range is
                        // greyed out.
                        if (mActivitySessions == null || mActivitySessions.size() <= 0) {
                            // no activities loaded, return true for all dates
                            return true;
                        }

                        // compute start of current day
                        Calendar startOfDay = Calendar.getInstance();
                        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
                        startOfDay.set(Calendar.MINUTE, 0);
                        startOfDay.set(Calendar.SECOND, 0);
                        startOfDay.set(Calendar.MILLISECOND, 0);

                        Calendar lastSessionDate = Calendar.getInstance();

                        // now get the last session date
                        lastSessionDate.setTimeInMillis(mActivitySessions.get(mActivitySessions.size() -1 ).startsAt * 1000L);

                        // now get all sessions matching the selected date
                        String selectedDate = dateFormatter.format(date.getTime());
                        ArrayList<ActivitySession> sessionsMatchingTheDay =
                                mActivitySessions.stream().filter(session -> session
                                                .startDateLocal.equalsIgnoreCase(selectedDate))
                                        .collect(Collectors.toCollection(ArrayList::new));

                        // A day is selectable only if it is today or later, not after the last
                        // session's start instant, and has at least one session; failing any of
                        // the three disables it.
                        if(date.getTime().before(startOfDay.getTime()) || date.getTime().after(lastSessionDate.getTime())
                                || sessionsMatchingTheDay.size() == 0)
                        {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public CalendarItemStyle style() {
                        // Grey middle and bottom text marks the disabled days.
                        sDisabledItemStyle = new CalendarItemStyle();
                        sDisabledItemStyle.setColorBottomText(Color.GRAY);
                        sDisabledItemStyle.setColorMiddleText(Color.GRAY);

                        return sDisabledItemStyle;
                    }
                });

        Calendar selectedDate = Calendar.getInstance();

        // load activities for selected date
        if(mActivitySessions != null && mActivitySessions.size() > 0) {
            // Selects the first session's day by default and narrows the list to it; with no
            // sessions the selection stays on today.
            selectedDate.setTimeInMillis(mActivitySessions.get(0).startsAt * 1000L);

            updateActivitySessions(dateFormatter.format(selectedDate.getTime()));
        }

        HorizontalCalendar horizontalCalendar = builder
                .defaultSelectedDate(selectedDate)
                .build();

        // make normal date selections match default ui colors
        Drawable d = getDrawable(R.drawable.calendar_date_background);
        if(d != null) {
            // mutate() gives each style its own drawable state, so the two colour filters below do
            // not overwrite each other through the shared resource.
            d = d.mutate();
            d.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            horizontalCalendar.getDefaultStyle().setBackground(d);
        }

        // setup selected date background for text visibility
        d = getDrawable(R.drawable.calendar_date_background);
        if(d != null) {
            d = d.mutate();
            d.setColorFilter(getColor(R.color.list_background), PorterDuff.Mode.SRC);
            horizontalCalendar.getSelectedItemStyle().setBackground(d);
        }

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {

                // get date string in format of M/d/yyyy to match by day
                String dateString = dateFormatter.format(date.getTime());

                // Date picks before any sessions load do nothing, so the list is not filtered
                // against an empty set.
                if(mActivitySessions != null && mActivitySessions.size() > 0) {
                    updateActivitySessions(dateString);
                }
            }

            @Override
            public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {

            }
        });

        // Redraws so the disabled-date predicate is checked against the sessions just loaded.
        horizontalCalendar.refresh();
    }

    public void updateActivitySessions(String dateString) {
        // get all sessions matching the selected date
        mSelectedDateActivitySessions =
                mActivitySessions.stream().filter(session -> session
                                .startDateLocal.equalsIgnoreCase(dateString))
                        .collect(Collectors.toCollection(ArrayList::new));

        // refresh
        mAdapter.refresh(mSelectedDateActivitySessions);
    }

    @Override // ToolbarViewListener
    public void leftOptionClicked() {
        super.onBackPressed();
    }

    @Override // ToolbarViewListener
    public void rightOptionClicked() {

    }

    @Override // ActivityListItemClickListener
    public void onActivityClicked(int position) {
        // position comes from the adapter, which currently shows the filtered day list, so it
        // indexes mSelectedDateActivitySessions.
        ActivitySession session = mSelectedDateActivitySessions.get(position);

        // check if it's waitlist item
        if (session.getIsWaitlistAvailable() || session.inMyWaitlist) {
            SessionSignup signup = new SessionSignup();
            signup.activityId = session.activityId;
            signup.activitySessionId = session.activitySessionId;


            // show session signup dialog
            Intent intent = new Intent(this, ActivitySessionSignupActivity.class);
            intent.putExtra("assu_activity_session", new Gson().toJson(session));
            intent.putExtra("assu_session_signup", new Gson().toJson(signup));
            intent.putExtra("session_item_position", position);

            // The dialog gets its request code as an extra too, so it can tell waitlist mode from
            // booking mode.
            intent.putExtra("assu_request_code", WAIT_LIST_REQUEST);
            startActivityForResult(intent, WAIT_LIST_REQUEST);
        }
        else {
            // Check if the item requires spot selection
            if (session.reservationResourceCode != null && !session.inMyActivities && !session.getIsFull()) {
                // start spot picker if spot needs to be selected
                Intent intent = new Intent(this, SpotPickerActivity.class);
                intent.putExtra("activity_session", new Gson().toJson(session));
                intent.putExtra("session_item_position", position);
                startActivityForResult(intent, CONFIRM_REQUEST);
            } else {
                // No need to select a spot, just show the signup dialog
                SessionSignup signup = new SessionSignup();
                signup.activityId = session.activityId;
                signup.activitySessionId = session.activitySessionId;
                // show session signup dialog
                Intent intent = new Intent(this, ActivitySessionSignupActivity.class);
                intent.putExtra("assu_activity_session", new Gson().toJson(session));
                intent.putExtra("assu_session_signup", new Gson().toJson(signup));
                intent.putExtra("session_item_position", position);

                intent.putExtra("assu_request_code", CONFIRM_REQUEST);
                startActivityForResult(intent, CONFIRM_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch (requestCode) {
            case CONFIRM_REQUEST:
                // spot confirm returned
                if (resultCode == RESULT_OK) {
                    // get session
                    SessionSignup signup = new Gson().fromJson(returnedIntent.getStringExtra("signup"), SessionSignup.class);
                    final int itemPosition = returnedIntent.getIntExtra("position", 0);

                    final ActivitySession session = mSelectedDateActivitySessions.get(itemPosition);

                    // Sanity check.
                    if (session == null) {
                        return; // Do nothing
                    }

                    // Update and reload UI if user's registration to the session was successful.
                    runOnUiThread(() -> {
                        // The inMyActivities guard makes a repeated result leave signupCount
                        // alone, so the party size is added once.
                        if (!session.inMyActivities) {
                            session.inMyActivities = true;
                            session.myCellIdentifier = signup.cellIdentifier;
                            session.signupCount += signup.partySize;

                            // reload items at position
                            mAdapter.refreshItem(mSelectedDateActivitySessions, returnedIntent.getIntExtra("position", 0));
                        }
                    });

                    // add to calendar
                    Intent calIntent = new Intent(Intent.ACTION_INSERT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.Events.TITLE, session.activityName);
                    // Sessions with a reservation resource put the picked spot ahead of the
                    // resource name and description in the event text.
                    String desc = session.reservationResourceCode == null ?
                            String.format("%s\n\n%s", session.resourceName, session.activityDescription) :
                            String.format("%s\n\n%s\n\n%s", session.myCellIdentifier, session.resourceName, session.activityDescription);
                    calIntent.putExtra(CalendarContract.Events.DESCRIPTION, desc);

                    long startTimeMillis = session.startsAt * 1000L;
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMillis);
                    // billableMinutesPerSession is in minutes, e.g. 45 × 60 × 1000 gives an end
                    // time 2,700,000 ms after the start.
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTimeMillis + Float.valueOf(session.billableMinutesPerSession * 60 * 1000).longValue());
                    startActivityForResult(calIntent, CALENDAR_REQUEST);
                }
                break;

            case WAIT_LIST_REQUEST:
                // waitlist signup returned
                if (resultCode == RESULT_OK) {
                    final int itemPosition = returnedIntent.getIntExtra("position", 0);

                    final ActivitySession session = mSelectedDateActivitySessions.get(itemPosition);

                    // Sanity check.
                    if (session == null) {
                        return; // Do nothing
                    }

                    // Update and reload UI if user's waitlist registration was successful.
                    runOnUiThread(() -> {
                        // The guard makes waitlistCount rise by at most one for the session,
                        // however many times a result arrives.
                        if (!session.inMyWaitlist) {
                            session.inMyWaitlist = true;
                            session.waitlistCount += 1;

                            // reload items at position
                            mAdapter.refreshItem(mSelectedDateActivitySessions, returnedIntent.getIntExtra("position", 0));
                        }
                    });
                }
                break;
        }
    }
}
