/*
 * Robolectric tests of the weather forecast screen, each run on a fresh app and server with member
 * 1001 signed in. Tests build WeatherForecastActivity in one of two ways: from the intent that the
 * "weather" launcher starts after its fetch, or from a hand-made intent holding the seed forecast
 * with its daily part swapped by forecast(). The helpers text and details turn single TextViews
 * and the daily detail rows into plain strings, so whole screens are compared with one assertion.
 * The last test calls the WeatherUtilities formatters directly, at the edges of their ranges.
 */
package com.tordeno.android.golfer.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.Robo;
import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.LauncherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The club's forecast: fetched by its launcher key, shown with its hourly strip and daily tabs. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Gives each test the seed weather data and counts of the requests the app made.
     */
    private ClubServer server;
    /**
     * home is the activity the launcher runs from, and controller is the forecast screen; either
     * may stay null, which is why tearDown checks both.
     */
    private ActivityController<?> home, controller;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
        Robo.signIn("1001");
    }

    @After
    public void tearDown() {
        // The forecast screen closes before the activity that launched it, and the main looper
        // then runs up to a second of queued work so it cannot spill into the next test.
        if (controller != null) controller.close();
        if (home != null) home.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads each child of the daily details container as a row holding a title TextView and a
     * description TextView, and joins them as "title: description", e.g. "Chance of Rain: 35%";
     * the list keeps view order, so the assertions check order as well as content.
     */
    private static List<String> details(Activity activity) {
        List<String> rows = new ArrayList<>();
        LinearLayout container = activity.findViewById(R.id.dsweather_daily_details_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.newsfeed_event_detail_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.newsfeed_event_detail_description)).getText());
        }
        return rows;
    }

    /**
     * findViewById returns null for an id missing from the layout, so a wrong id fails here with a
     * NullPointerException rather than a mismatch.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherFetchesTheForecastAndShowsIt() throws Exception {
        // A bare activity, set up to resumed, gives the launcher a context to start the forecast
        // screen from.
        home = Robolectric.buildActivity(Activity.class).setup();
        // "Course open", the second string of the array, is the text that later shows in the
        // screen's top text view.
        LauncherFactory.CreateLauncher(home.get(), null, false, "Weather", null, "weather",
                new String[]{"weather_banner", "Course open", "Cart path only"}).run();
        // The launcher fetches before it starts the screen, so the test polls for up to five
        // seconds until a started activity is queued.
        Robo.idleUntil(() -> shadowOf(Robo.app()).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(Robo.app()).getNextStartedActivity();
        // Exactly one air-quality request, for client 42, went out during the launch.
        assertEquals(1, server.count("GET clients/42/weather/aqi"));

        controller = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup();
        Activity weather = (Activity) controller.get();
        assertEquals("Weather", text(weather, R.id.dsweather_toolbar_title));
        assertEquals("Course open", text(weather, R.id.dsweather_top_textview));
        assertEquals("51° Clear", text(weather, R.id.dsweather_current_forecast_summary));
        // The hourly strip holds 24 entries.
        assertEquals(24, ((RecyclerView) weather.findViewById(R.id.dsweather_hourly_recyclerview)).getAdapter().getItemCount());
        assertEquals(List.of("Chance of Rain: 35%", "Amount of Rain: 1 inches", "Air Quality Index: 42 (Good)",
                "Wind Speed: NW 9 mph", "Nearest Storm: 12 miles", "Visibility: 9 miles", "UV Index: 3",
                "Sunrise Time: 7:15AM", "Sunset Time: 4:32PM"), details(weather));

        TabLayout tabs = weather.findViewById(R.id.dsweather_tab_layout);
        assertEquals("Saturday", tabs.getTabAt(2).getText().toString());
        // Selecting the second tab replaces both the summary and the detail rows with that day's
        // values.
        tabs.getTabAt(1).select();
        assertEquals("Rain in the morning.", text(weather, R.id.dsweather_daily_forecast_summary));
        assertEquals(List.of("Chance of Rain: 80%", "Amount of Rain: 2 inches", "Wind Speed: S 12 mph",
                "Visibility: 6 miles", "UV Index: 1", "Sunrise Time: 7:15AM", "Sunset Time: 4:32PM"), details(weather));
    }

    @Test
    public void showsHoursInTheClubsTimeAlsoWithoutDailyEntries() throws Exception {
        // An empty daily data array and an empty image name are valid input: the screen still
        // builds its hourly strip.
        Intent intent = new Intent(Robo.app(), WeatherForecastActivity.class)
                .putExtra(WeatherForecastActivity.WEATHER_FORECAST, forecast("{\"data\":[]}"))
                .putExtra(WeatherForecastActivity.WEATHER_IMAGE, "");
        controller = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup();
        RecyclerView hourly = ((Activity) controller.get()).findViewById(R.id.dsweather_hourly_recyclerview);
        // The RecyclerView binds view holders only after layout, so the test waits up to two
        // seconds for position 0.
        Robo.idleUntil(() -> hourly.findViewHolderForAdapterPosition(0) != null, 2000);
        WeatherHourlyAdapter.ViewHolder first = (WeatherHourlyAdapter.ViewHolder) hourly.findViewHolderForAdapterPosition(0);
        assertEquals("9AM", first.time.getText().toString());
        assertEquals("50°", first.temperature.getText().toString());
        // With no daily entries, no tabs are created.
        assertEquals(0, ((TabLayout) ((Activity) controller.get()).findViewById(R.id.dsweather_tab_layout)).getTabCount());
    }

    @Test
    public void showsSunTimesAndWeekdaysInTheClubsZoneOnADeviceWestOfIt() throws Exception {
        // deepCopy keeps the server's seed data unchanged when the first day's sunrise is
        // overwritten.
        com.google.gson.JsonObject daily = server.data("weather").getAsJsonObject("forecast").getAsJsonObject("daily").deepCopy();
        daily.getAsJsonArray("data").get(0).getAsJsonObject().addProperty("sunriseTime", 1797509100L);   // 7:05 at the club
        Intent intent = new Intent(Robo.app(), WeatherForecastActivity.class)
                .putExtra(WeatherForecastActivity.WEATHER_FORECAST, forecast(daily.toString()))
                .putExtra(WeatherForecastActivity.WEATHER_IMAGE, "");
        TimeZone device = TimeZone.getDefault();
        // The JVM-wide default zone moves west of the club, and the finally block restores it so
        // later tests run in the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            controller = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup();
            Activity weather = (Activity) controller.get();
            assertEquals("Saturday", ((TabLayout) weather.findViewById(R.id.dsweather_tab_layout)).getTabAt(2).getText().toString());
            // The message argument prints every detail row if the sunrise row is missing.
            assertTrue(details(weather).toString(), details(weather).contains("Sunrise Time: 7:05AM"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /** The seed forecast, its daily part replaced. */
    private WeatherForecast forecast(String daily) throws Exception {
        // Works on a copy, then puts the parsed daily JSON in place of the seed's daily object
        // before Gson maps the whole tree onto WeatherForecast.
        com.google.gson.JsonObject json = server.data("weather").getAsJsonObject("forecast").deepCopy();
        json.add("daily", com.google.gson.JsonParser.parseString(daily));
        return new Gson().fromJson(json, WeatherForecast.class);
    }

    @Test
    public void formatsValues() {
        // Rounding: -0.6 becomes "-1°".
        assertEquals("-1°", WeatherUtilities.getRoundedDoubleString(Robo.app(), -0.6));
        // AQI band edges: 50 is still Good, 51 is Moderate, and 301 is Hazardous.
        assertEquals("50 (Good)", WeatherUtilities.getAQIString(Robo.app(), 50));
        assertEquals("51 (Moderate)", WeatherUtilities.getAQIString(Robo.app(), 51));
        assertEquals("301 (Hazardous)", WeatherUtilities.getAQIString(Robo.app(), 301));
        // Wind bearings in degrees: 350 maps to N and 100 to E.
        assertEquals("N", WeatherUtilities.getWindDirection(350));
        assertEquals("E", WeatherUtilities.getWindDirection(100));
        assertEquals(R.drawable.weather_rain, WeatherUtilities.getForecastIconID(Robo.app(), "rain", false));
        // A null icon name falls back to the cloudy drawable.
        assertEquals(R.drawable.weather_cloudy, WeatherUtilities.getForecastIconID(Robo.app(), null, false));
    }
}
