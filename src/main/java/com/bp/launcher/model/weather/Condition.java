/*
 * Plain data holder of a numeric code, an integer temperature and text.
 */
package com.bp.launcher.model.weather;

public class Condition {
    public int code;
    public int temperature;
    public String text;
}
