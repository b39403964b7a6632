/*
 * Shows one forecast row per Forecast entry with its day, its high/low temperature and a weather
 * icon loaded through ImageLoader's cache. The icon URL is either supplied by the forecast itself
 * or built from a base URL given at construction and the forecast code.
 */
package com.bp.launcher.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.launcher.model.weather.Forecast;
import com.bp.util.ImageLoader;

import java.util.List;

import live.wallpaper.t910000536.R;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ForecastViewHolder>{
    private List<Forecast> forecasts;
    /**
     * When null or empty, each forecast supplies its own icon URL through getIconUrl.
     */
    private String iconBaseUrl;
    public WeatherAdapter(List<Forecast> forecasts,String iconBaseUrl) {
        this.forecasts = forecasts;
        this.iconBaseUrl = iconBaseUrl;
    }

    @Override
    public void onBindViewHolder(@NonNull ForecastViewHolder holder, int position) {
        Forecast forecast = forecasts.get(position);
        holder.dayView.setText(forecast.day);
        // Example: high 28 and low 19 display as "28/19℃"; the values are joined as they are, with
        // no unit conversion.
        String temp = forecast.high + "/" + forecast.low + "℃";
        holder.tempView.setText(temp);

        String url;
        if (TextUtils.isEmpty(iconBaseUrl)) {
            url = forecast.getIconUrl();
        } else {
            // Example: base B and code 32 give B followed by "32.gif"; no separator is added, so
            // the base must end with its own.
            url = iconBaseUrl + forecast.code + ".gif";
        }
        ImageLoader.loadCachedImage(holder.iconView, url);
    }

    @NonNull
    @Override
    public ForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather,parent,false);
        return new ForecastViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return forecasts == null ? 0 : forecasts.size();
    }
    class ForecastViewHolder extends RecyclerView.ViewHolder{
        TextView dayView;
        ImageView iconView;
        TextView tempView;
        public ForecastViewHolder(@NonNull View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.tv_weather_day);
            iconView = itemView.findViewById(R.id.iv_weather_icon);
            tempView = itemView.findViewById(R.id.tv_weather_temp);
        }
    }
}
