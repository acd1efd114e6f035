package com.tordeno.android.golfer.weather;

import android.content.Context;

import com.tordeno.android.golfer.R;

/**
 * Formatting of forecast values and the art for forecast icon names.
 */
public class WeatherUtilities {

    private static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * The drawable for an icon name such as "partly-cloudy-day" (weather_partly_cloudy_day); an
     * unknown or missing name gives the cloudy one. Current and daily conditions use the same art,
     * the layouts size it.
     */
    public static int getForecastIconID(Context context, String icon, boolean current) {
        int id = 0;
        if (icon != null) {
            id = context.getResources().getIdentifier("weather_" + icon.replace('-', '_'), "drawable", context.getPackageName());
        }
        return id != 0 ? id : R.drawable.weather_cloudy;
    }

    /**
     * A temperature rounded to whole degrees, e.g. 71.6 gives "72°".
     */
    public static String getRoundedDoubleString(Context context, double value) {
        return context.getString(R.string.weather_degrees, Math.round(value));
    }

    /**
     * The index with its category, e.g. 42 gives "42 (Good)".
     */
    public static String getAQIString(Context context, int value) {
        int category;
        if (value <= 50) {
            category = R.string.weather_aqi_good;
        } else if (value <= 100) {
            category = R.string.weather_aqi_moderate;
        } else if (value <= 150) {
            category = R.string.weather_aqi_sensitive;
        } else if (value <= 200) {
            category = R.string.weather_aqi_unhealthy;
        } else if (value <= 300) {
            category = R.string.weather_aqi_very_unhealthy;
        } else {
            category = R.string.weather_aqi_hazardous;
        }
        return context.getString(R.string.weather_aqi, value, context.getString(category));
    }

    /**
     * The compass point the wind comes from, for a bearing in degrees (0 = north), e.g. 300 gives "NW".
     */
    public static String getWindDirection(int windBearing) {
        int index = (int) Math.round((((windBearing % 360) + 360) % 360) / 45.0) % WIND_DIRECTIONS.length;
        return WIND_DIRECTIONS[index];
    }
}
