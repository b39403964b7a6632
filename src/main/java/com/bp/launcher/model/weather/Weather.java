package com.bp.launcher.model.weather;

import java.util.List;

/**
 * The weather service's reply: the place, the current condition and the next days.
 */
public class Weather {
    public Location location;
    public Observation current_observation;
    public List<Forecast> forecasts;

    public static class Location {
        public String city;
        public String country;
    }

    public static class Observation {
        public Condition condition;
    }
}
