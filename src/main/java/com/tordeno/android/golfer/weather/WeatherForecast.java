package com.tordeno.android.golfer.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A forecast for the club as the club's server sends it: current conditions, hourly and daily
 * entries. Times are seconds since the epoch; temperatures in °F, speeds in mph, distances in miles
 * and rain in inches per hour. It travels between screens as a Parcelable holding its JSON.
 */
public class WeatherForecast implements Parcelable {
    public String timezone;
    public WeatherCurrentForecast currently;
    public WeatherHourlyForecast hourly;
    public WeatherDailyForecast daily;

    public static class WeatherCurrentForecast {
        public long time;
        public String icon;
        public String summary;
        public double temperature;
        public int nearestStormDistance;
    }

    public static class WeatherHourlyForecast {
        public String summary;
        public List<WeatherHourlyForecastData> data;
    }

    public static class WeatherDailyForecast {
        public String summary;
        public List<WeatherDailyForecastData> data;
    }

    public static class WeatherHourlyForecastData {
        public long time;
        public String icon;
        public double temperature;
    }

    public static class WeatherDailyForecastData {
        public long time;
        public String icon;
        public String summary;
        public double temperatureLow;
        public double temperatureHigh;
        public double precipProbability;
        public double precipIntensity;
        public double windSpeed;
        public int windBearing;
        public double visibility;
        public int uvIndex;
        public long sunriseTime;
        public long sunsetTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WeatherForecast> CREATOR = new Creator<WeatherForecast>() {
        @Override
        public WeatherForecast createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), WeatherForecast.class);
        }

        @Override
        public WeatherForecast[] newArray(int size) {
            return new WeatherForecast[size];
        }
    };
}
