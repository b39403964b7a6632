package com.bp.launcher.model.weather;

/**
 * Where the device is, as the location service reports it, with the base address of the weather
 * icons.
 */
public class LocationModel {
    public String city;
    public double lat;
    public double lon;
    public String iconUrlPrefix;
}
