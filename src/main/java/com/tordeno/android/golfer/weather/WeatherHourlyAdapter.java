/*
 * Feeds a horizontal RecyclerView with hourly forecast entries, each row showing the hour in the
 * forecast's time zone, a weather icon and a rounded temperature, limited to the first 24 entries.
 */
package com.tordeno.android.golfer.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherHourlyAdapter extends RecyclerView.Adapter<WeatherHourlyAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<WeatherForecast.WeatherHourlyForecastData> mData;
    /**
     * Time zone id used to format each hour, so labels follow the forecast location rather than
     * the device.
     */
    private String mTimeZone;

    public WeatherHourlyAdapter(Context context, ArrayList<WeatherForecast.WeatherHourlyForecastData> data, String timeZone) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mData = data;
        mTimeZone = timeZone;
    }

    @Override
    @NonNull
    public WeatherHourlyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.activity_dsweather_hourly_item, parent, false);
        return new WeatherHourlyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherHourlyAdapter.ViewHolder holder, int position) {
        WeatherForecast.WeatherHourlyForecastData data = mData.get(position);

        // The time is in seconds since the epoch and is turned into milliseconds; with the "ha"
        // pattern an hour prints like "3PM".
        Date date = new Date(data.time * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("ha", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(mTimeZone));

        holder.time.setText(sdf.format(date));
        // The icon name is passed as given, with the same false flag the daily view uses.
        holder.icon.setImageResource(WeatherUtilities.getForecastIconID(mContext, data.icon, false));

        String temperatureText = WeatherUtilities.getRoundedDoubleString(mContext, data.temperature);
        holder.temperature.setText(temperatureText);
    }

    @Override
    public int getItemCount() {
        // Shows at most 24 rows: 48 entries give 24, while 10 give 10.
        return mData.size() > 24 ? 24 : mData.size();
    }

    /**
     * Static, since it only holds the three views looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        ImageView icon;
        TextView temperature;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.dsweather_hourly_item_time);
            icon = itemView.findViewById(R.id.dsweather_hourly_item_icon);
            temperature = itemView.findViewById(R.id.dsweather_hourly_item_temperature);
        }
    }
}
