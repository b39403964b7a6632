package com.bp.util;

public class AppConstants {
    /** One interval unit for prompt pacing: a minute. */
    public static final long INTERVAL_UNIT_MILLIS = 60 * 1000L;
}
