package com.tordeno.android.golfer.weather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit interface for the club's forecast, served by the club's server.
 */
public interface WeatherService {
    @GET("clients/{clientId}/weather")
    Call<WeatherForecast> getForecast(@Path("clientId") String clientId);

    @GET("clients/{clientId}/weather/aqi")
    Call<WeatherAQIForecast> getAQIForecast(@Path("clientId") String clientId);
}
