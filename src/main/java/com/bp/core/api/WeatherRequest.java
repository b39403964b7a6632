package com.bp.core.api;

import com.bp.download.ApiRequest;
import com.bp.launcher.model.weather.LocationModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The weather at a place (params city, lat, lon): a Weather, not wrapped in an envelope.
 */
public class WeatherRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/weather";
    }

    public void setLocation(LocationModel location) {
        Map<String, String> map = new HashMap<>();
        if (location != null) {
            map.put("city", location.city);
            map.put("lat", String.valueOf(location.lat));
            map.put("lon", String.valueOf(location.lon));
        }
        setParams(map);
    }
}
