/*
 * Shows a weather screen built entirely from Intent extras: a title, a drawable name, two text
 * blocks, a WeatherForecast and an optional WeatherAQIForecast. onCreate reads the forecasts and
 * setupUI fills the header, current conditions and a horizontal hourly list, then, when daily data
 * exists, one tab per day and a column of detail rows for the first day. mCurrentTabSelection is
 * the state these steps share: it picks the day shown and whether the today-only rows appear.
 * Choosing another tab clears and rebuilds the rows, and a layout listener pads the bottom
 * container so the page can scroll the details into view.
 */
package com.tordeno.android.golfer.weather;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherForecastActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Intent extra keys: WEATHER_IMAGE names a drawable resource, the title and text keys carry
     * Strings, and the two forecast keys carry Parcelable forecasts.
     */
    public static final String WEATHER_IMAGE = "ds_weather_image";
    public static final String WEATHER_TITLE = "ds_weather_title";
    public static final String WEATHER_TOP_TEXT = "ds_weather_top_text";
    public static final String WEATHER_BOTTOM_TEXT = "ds_weather_bottom_text";
    public static final String WEATHER_FORECAST = "ds_weather_forecast";
    public static final String WEATHER_AQI_FORECAST = "ds_weather_aqi_forecast";

    private WeatherForecast mForecast;
    private WeatherAQIForecast mAQIForecast;
    private ImageView mDailyForecastImageView;
    private TextView mDailyForecastSummaryTextView;
    private TextView mDailyLowTempTextView;
    private TextView mDailyHighTempTextView;
    private TabLayout mDailyTabLayout;
    private LinearLayout mDailyDetailContainer;
    private ScrollView mScrollView;
    private LinearLayout mBottomContainer;
    private View mBottomDividerView;

    /**
     * Index into the daily data of the selected tab; 0 is Today and is what setupUI shows first.
     */
    private int mCurrentTabSelection = 0;
    /**
     * Bottom padding most recently set by the layout listener, subtracted from the container
     * height to get its height without that padding.
     */
    private int previousPadding = 0;

    /**
     * Stays false until the first tab change, so the first layout adds no padding.
     */
    private boolean mScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsweather_forecast);

        // The weather forecast extra is required, since setupUI reads its currently, hourly and
        // daily parts without a null check; the AQI extra may be absent and then only its row is
        // left out.
        mForecast = getIntent().getParcelableExtra(WEATHER_FORECAST);
        mAQIForecast = getIntent().getParcelableExtra(WEATHER_AQI_FORECAST);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Weather", null);
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.dsweather_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        ImageView backImageView = findViewById(R.id.ds_weather_back_image);
        backImageView.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        TextView titleTextView = findViewById(R.id.dsweather_toolbar_title);
        String title = getIntent().getStringExtra(WEATHER_TITLE);
        titleTextView.setText(title);

        mScrollView = findViewById(R.id.dsweather_scrollview);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mBottomContainer = findViewById(R.id.dsweather_bottom_container);

        ImageView topImageView = findViewById(R.id.dsweather_top_imageview);
        // getIdentifier returns 0 when no drawable has the given name, in which case the image is
        // hidden.
        int imageResourceID = getResources().getIdentifier(getIntent().getStringExtra(WEATHER_IMAGE), "drawable", getPackageName());

        if (imageResourceID != 0) {
            topImageView.setImageResource(imageResourceID);
        } else {
            topImageView.setVisibility(View.GONE);
        }

        TextView topTextView = findViewById(R.id.dsweather_top_textview);
        topTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        topTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        String topText = getIntent().getStringExtra(WEATHER_TOP_TEXT);
        topTextView.setText(topText);

        TextView bottomTextView = findViewById(R.id.dsweather_bottom_textview);
        bottomTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        String bottomText = getIntent().getStringExtra(WEATHER_BOTTOM_TEXT);
        bottomTextView.setText(bottomText);

        ImageView currentForecastIconImageView = findViewById(R.id.dsweather_current_forecast_logo);

        if (mForecast.currently.icon != null) {
            int id = WeatherUtilities.getForecastIconID(this, mForecast.currently.icon, true);
            currentForecastIconImageView.setImageResource(id);
        }

        TextView currentForecastSummaryTextView = findViewById(R.id.dsweather_current_forecast_summary);
        currentForecastSummaryTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        if (mForecast.currently.summary != null) {
            // The rounded temperature and the summary fill the two format arguments of
            // weather_current_summary.
            String temperature = WeatherUtilities.getRoundedDoubleString(this, mForecast.currently.temperature);

            currentForecastSummaryTextView.setText(getString(R.string.weather_current_summary, temperature, mForecast.currently.summary));
        }

        RecyclerView hourlyRecyclerView = findViewById(R.id.dsweather_hourly_recyclerview);
        hourlyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (mForecast.hourly.data != null) {
            // The adapter gets its own copy of the hourly list and shows at most its first 24
            // entries.
            WeatherHourlyAdapter adapter = new WeatherHourlyAdapter(this, new ArrayList<>(mForecast.hourly.data), mForecast.timezone);
            hourlyRecyclerView.setAdapter(adapter);
        }

        TextView hourlySummaryTextView = findViewById(R.id.dsweather_hourly_summary);
        hourlySummaryTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        if (mForecast.hourly.summary != null) {
            hourlySummaryTextView.setText(mForecast.hourly.summary);
        }

        mDailyForecastImageView = findViewById(R.id.dsweather_daily_forecast_logo);

        // mCurrentTabSelection is still 0 here, so this shows the first day once the list is known
        // to be non-empty.
        if (mForecast.daily.data != null && mForecast.daily.data.size() > 0 && mForecast.daily.data.get(mCurrentTabSelection).icon != null) {
            int id = WeatherUtilities.getForecastIconID(this, mForecast.daily.data.get(mCurrentTabSelection).icon, false);
            mDailyForecastImageView.setImageResource(id);
        }

        mDailyForecastSummaryTextView = findViewById(R.id.dsweather_daily_forecast_summary);
        mDailyForecastSummaryTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        if (mForecast.daily.data != null && mForecast.daily.data.size() > 0 && mForecast.daily.data.get(mCurrentTabSelection).summary != null) {
            mDailyForecastSummaryTextView.setText(mForecast.daily.data.get(mCurrentTabSelection).summary);
        }

        TextView dailyLowHeaderTextView = findViewById(R.id.dsweather_daily_low_header);
        dailyLowHeaderTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        TextView dailyHighHeaderTextView = findViewById(R.id.dsweather_daily_high_header);
        dailyHighHeaderTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        // Everything that uses the daily views sits inside this check, so without daily data no
        // tabs are created, onTabSelected never runs and updateDailyForecastDetails is never
        // called with these fields unset.
        if (mForecast.daily.data != null && mForecast.daily.data.size() > 0) {
            mDailyLowTempTextView = findViewById(R.id.dsweather_daily_low_temp);
            mDailyLowTempTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            String lowTemp = WeatherUtilities.getRoundedDoubleString(this, mForecast.daily.data.get(0).temperatureLow);
            mDailyLowTempTextView.setText(lowTemp);

            mDailyHighTempTextView = findViewById(R.id.dsweather_daily_high_temp);
            mDailyHighTempTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            String highTemp = WeatherUtilities.getRoundedDoubleString(this, mForecast.daily.data.get(0).temperatureHigh);
            mDailyHighTempTextView.setText(highTemp);

            mDailyTabLayout = findViewById(R.id.dsweather_tab_layout);
            mDailyTabLayout.setTabTextColors(Color.BLACK, ApplicationPS.sharedInstance.getMenuSectionFontColor());
            mDailyTabLayout.setSelected(true);
            mDailyTabLayout.setTabRippleColor(null);
            // The listener is added before the tabs, so adding the first tab, which TabLayout
            // selects automatically, calls onTabSelected and gives it the pill background; its
            // position equals mCurrentTabSelection, so no rows are rebuilt there.
            mDailyTabLayout.addOnTabSelectedListener(this);
            populateDailyTabs();

            mDailyDetailContainer = findViewById(R.id.dsweather_daily_details_container);
            // Pads the bottom container so the details can be scrolled to the top after a tab change
            mDailyDetailContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (mScroll) {
                    int scrollViewHeight = mScrollView.getHeight();
                    int bottomContainerHeight = mBottomContainer.getHeight();

                    // Heights include the padding already set, so previousPadding is taken off
                    // first. Example: a 1000 px scroll view and a 700 px container with no padding
                    // give padding 300; on the next layout 1000 minus 300 is 700, still under
                    // 1000, but the new difference is 0, so the padding stays 300.
                    if ((bottomContainerHeight - previousPadding) < scrollViewHeight) {
                        int paddingDiff = scrollViewHeight - bottomContainerHeight;

                        if (paddingDiff > 0) {
                            previousPadding = paddingDiff;
                            mBottomContainer.setPadding(0, 0, 0, paddingDiff);
                        }
                    }
                }
            });

            // Builds the detail rows for day 0 into the container found just above.
            updateDailyForecastDetails(mForecast.daily.data.get(mCurrentTabSelection));
        }

        mBottomDividerView = findViewById(R.id.dsweather_bottom_divider);
    }

    /**
     * Fills the shared daily views for one day and appends its detail rows to
     * mDailyDetailContainer. It only appends, so the caller clears the container first, as
     * onTabSelected does, and it needs the daily views that setupUI sets when daily data exists.
     */
    private void updateDailyForecastDetails(WeatherForecast.WeatherDailyForecastData dailyForecastData) {
        if (dailyForecastData.icon != null) {
            int id = WeatherUtilities.getForecastIconID(this, dailyForecastData.icon, false);
            mDailyForecastImageView.setImageResource(id);
        }
        if (dailyForecastData.summary != null) {
            mDailyForecastSummaryTextView.setText(dailyForecastData.summary);
        }

        mDailyLowTempTextView.setText(WeatherUtilities.getRoundedDoubleString(this, dailyForecastData.temperatureLow));
        mDailyHighTempTextView.setText(WeatherUtilities.getRoundedDoubleString(this, dailyForecastData.temperatureHigh));

        // The #% pattern multiplies by 100 and drops decimals, so 0.35 becomes "35%".
        String percentageValue = new DecimalFormat("#%").format(dailyForecastData.precipProbability);
        addDailyForecastDetail("Chance of Rain", percentageValue, false);

        // The intensity is multiplied by 24 and rounded to a whole number: 0.03 gives 0.72, shown
        // as "1 inches".
        String rainAmountValue = String.valueOf(Math.round(dailyForecastData.precipIntensity * 24.0)) + " inches";
        addDailyForecastDetail("Amount of Rain", rainAmountValue, false);

        // AQI is shown only on the Today tab and only when an AQI forecast was passed in.
        if (mAQIForecast != null && mCurrentTabSelection == 0) {
            String aqi = WeatherUtilities.getAQIString(this, mAQIForecast.aqi.value);
            addDailyForecastDetail("Air Quality Index", aqi, false);
        }

        // The bearing becomes a direction through WeatherUtilities and the speed is rounded, so
        // 7.6 shows as 8.
        String windSpeedValue = getString(R.string.weather_wind_speed, WeatherUtilities.getWindDirection(dailyForecastData.windBearing), String.valueOf(Math.round(dailyForecastData.windSpeed)));
        addDailyForecastDetail("Wind Speed", windSpeedValue, false);

        if (mCurrentTabSelection == 0) {
            // The nearest storm comes from current conditions, not from the day's data, so it is
            // shown only for Today.
            String stormDistanceValue = String.valueOf(mForecast.currently.nearestStormDistance) + " miles";
            addDailyForecastDetail("Nearest Storm", stormDistanceValue, false);
        }

        // The cast truncates, so 9.9 miles shows as 9.
        String visibilityValue = String.valueOf((int) dailyForecastData.visibility) + " miles";
        addDailyForecastDetail("Visibility", visibilityValue, false);

        String uvIndexValue = String.valueOf(dailyForecastData.uvIndex);
        addDailyForecastDetail("UV Index", uvIndexValue, false);

        // Sunrise and sunset time
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.getDefault());
        // Times are shown in the forecast location's zone; TimeZone falls back to GMT for an
        // unknown id.
        sdf.setTimeZone(TimeZone.getTimeZone(mForecast.timezone));

        // Times are seconds since the epoch; multiplying by 1000L in long arithmetic turns them
        // into milliseconds without int overflow.
        String sunriseTime = sdf.format(new Date(dailyForecastData.sunriseTime * 1000L));
        addDailyForecastDetail("Sunrise Time", sunriseTime, false);

        String sunsetTime = sdf.format(new Date(dailyForecastData.sunsetTime * 1000L));
        // Only the last row passes true, which hides its divider.
        addDailyForecastDetail("Sunset Time", sunsetTime, true);
    }

    private void addDailyForecastDetail(String title, String description, boolean lastItem) {
        // Inflating with the container as parent gives the row its layout params; attachToRoot is
        // false because addView below adds it.
        View detailView = LayoutInflater.from(this).inflate(R.layout.newsfeed_event_detail_view, mDailyDetailContainer, false);

        TextView titleTextView = detailView.findViewById(R.id.newsfeed_event_detail_title);
        titleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        titleTextView.setText(title);

        TextView descriptionTextView = detailView.findViewById(R.id.newsfeed_event_detail_description);
        descriptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        descriptionTextView.setTextColor(Color.BLACK);
        descriptionTextView.setText(description);

        if (lastItem) {
            detailView.findViewById(R.id.newsfeed_event_detail_divider).setVisibility(View.GONE);
        }

        mDailyDetailContainer.addView(detailView);
    }

    private void populateDailyTabs() {
        // One tab per daily entry, in list order, so tab positions match indexes into daily.data.
        for (int i = 0; i < mForecast.daily.data.size(); i++) {
            if (i == 0) {
                mDailyTabLayout.addTab(mDailyTabLayout.newTab().setText("Today"));
            } else if (i == 1) {
                mDailyTabLayout.addTab(mDailyTabLayout.newTab().setText("Tomorrow"));
            } else {
                // Days after tomorrow are labelled with the full weekday name in the device
                // locale, e.g. "Saturday", in the forecast location's zone like the other times.
                Date date = new Date(mForecast.daily.data.get(i).time * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone(mForecast.timezone));

                mDailyTabLayout.addTab(mDailyTabLayout.newTab().setText(sdf.format(date)));
            }
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A fresh background is fetched and mutated so the colour filter applies to this tab
        // alone, not to other users of the same drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.pill_tab_background);

        if (gradientDrawable != null) {
            gradientDrawable.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            tab.view.setBackground(gradientDrawable);
        }

        // When the position matches the current one, as for the automatic first selection, only
        // the background changes.
        if (tab.getPosition() != mCurrentTabSelection) {
            mDailyDetailContainer.removeAllViews();
            mCurrentTabSelection = tab.getPosition();

            // Set before the rows are rebuilt so the layout pass they cause runs the padding step.
            mScroll = true;
            updateDailyForecastDetails(mForecast.daily.data.get(mCurrentTabSelection));

            // Scrolls the page to the divider's bottom edge; posting defers the call instead of
            // reading the position while the new rows are still being added.
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, mBottomDividerView.getBottom()));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // A tab losing selection goes back to the shadow_test background.
        tab.view.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_test));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // NoOp
    }
}
