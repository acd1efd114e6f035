/*
 * Carries the air-quality index between screens as a Parcelable, writing just the one integer.
 */
package com.tordeno.android.golfer.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The air quality index at the club, {"aqi":{"value":42}}.
 */
public class WeatherAQIForecast implements Parcelable {
    public WeatherAQI aqi;

    public static class WeatherAQI {
        public int value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a missing aqi; createFromParcel reads any negative value back as no aqi, so
        // only indexes of zero or more survive the trip.
        dest.writeInt(aqi == null ? -1 : aqi.value);
    }

    public static final Creator<WeatherAQIForecast> CREATOR = new Creator<WeatherAQIForecast>() {
        @Override
        public WeatherAQIForecast createFromParcel(Parcel source) {
            WeatherAQIForecast forecast = new WeatherAQIForecast();
            int value = source.readInt();
            // For example 42 gives aqi.value 42, while -1 leaves aqi null.
            if (value >= 0) {
                forecast.aqi = new WeatherAQI();
                forecast.aqi.value = value;
            }
            return forecast;
        }

        @Override
        public WeatherAQIForecast[] newArray(int size) {
            return new WeatherAQIForecast[size];
        }
    };
}
