package com.bp.util;

import android.text.format.DateUtils;

public class AppConstants {
    /** One interval unit for prompt pacing: a minute. */
    public static final long INTERVAL_UNIT_MILLIS = DateUtils.MINUTE_IN_MILLIS;
}
