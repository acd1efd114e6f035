/*
 * Loads the forecast screen in two chained requests: the forecast first, and only when it succeeds
 * the air quality, with the intent built in between. The activity starts whether the air-quality
 * call succeeds or fails, carrying the air-quality extra only when a usable one came back; a
 * failed forecast logs, shows a toast and opens nothing.
 */
package com.tordeno.android.golfer.weather;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tordeno.android.util.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the club's forecast and air quality, then opens WeatherForecastActivity with them. The
 * air quality is optional: without it the screen opens all the same.
 */
public class WeatherForecastLoader {
    private static final String TAG = "WeatherForecastLoader";

    /**
     * args (each optional): the banner's drawable name, the text above and the text below the forecast.
     */
    public static void open(Context context, String title, String[] args) {
        // Missing or short args leave the later values null; e.g. {"banner"} gives image "banner"
        // and null texts.
        final String image = arg(args, 0), topText = arg(args, 1), bottomText = arg(args, 2);
        final WeatherService service = Common.getRetrofit(context).create(WeatherService.class);
        final String clientId = Common.getClientID(context);
        service.getForecast(clientId).enqueue(new Callback<WeatherForecast>() {
            @Override
            public void onResponse(Call<WeatherForecast> call, Response<WeatherForecast> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    // The exception only carries the HTTP status into the log; it is never thrown.
                    onFailure(call, new IllegalStateException("forecast answered " + response.code()));
                    return;
                }
                final Intent intent = new Intent(context, WeatherForecastActivity.class);
                intent.putExtra(WeatherForecastActivity.WEATHER_FORECAST, response.body());
                // Only the image is replaced with "" when absent; the title and texts may go in as
                // null.
                intent.putExtra(WeatherForecastActivity.WEATHER_IMAGE, image == null ? "" : image);
                intent.putExtra(WeatherForecastActivity.WEATHER_TITLE, title);
                intent.putExtra(WeatherForecastActivity.WEATHER_TOP_TEXT, topText);
                intent.putExtra(WeatherForecastActivity.WEATHER_BOTTOM_TEXT, bottomText);
                // Started inside the forecast callback, so the two requests never run at once and
                // the intent is already complete except for the air quality.
                service.getAQIForecast(clientId).enqueue(new Callback<WeatherAQIForecast>() {
                    @Override
                    public void onResponse(Call<WeatherAQIForecast> call, Response<WeatherAQIForecast> response) {
                        // A body without aqi would write -1 into the parcel, so it is left out and
                        // the extra stays absent.
                        if (response.isSuccessful() && response.body() != null && response.body().aqi != null) {
                            intent.putExtra(WeatherForecastActivity.WEATHER_AQI_FORECAST, response.body());
                        }
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<WeatherAQIForecast> call, Throwable t) {
                        Log.e(TAG, "failure getting the air quality", t);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(Call<WeatherForecast> call, Throwable t) {
                Log.e(TAG, "failure getting the forecast", t);
                Toast.makeText(context, "Unable to get the forecast at this time.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String arg(String[] args, int index) {
        return args != null && args.length > index ? args[index] : null;
    }
}
