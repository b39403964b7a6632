package com.bp.launcher.model.weather;

/**
 * One day of the forecast; its icon is iconPrefix + code + ".gif".
 */
public class Forecast {
    public String day;
    public int high;
    public int low;
    public int code;
    public String text;
    public String iconPrefix;

    public String getIconUrl() {
        return iconPrefix + code + ".gif";
    }
}
