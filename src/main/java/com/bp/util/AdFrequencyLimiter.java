package com.bp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Caps full-screen ads: callers ask isLimited() right before showing one. While less than the
 * minimum interval has passed since the last allowed show, the answer is true; otherwise the show
 * is allowed and its time is recorded.
 */
public class AdFrequencyLimiter {
    private static final long DEFAULT_INTERVAL_MILLIS = 30 * 1000L;
    private static final String KEY_LAST_SHOW = "ad_last_show_time";

    private static SharedPreferences prefs;
    private static long intervalMillis = DEFAULT_INTERVAL_MILLIS;

    public static void init(Context context, Long minIntervalMillis) {
        prefs = context.getApplicationContext().getSharedPreferences("ad_frequency", Context.MODE_PRIVATE);
        if (minIntervalMillis != null) {
            intervalMillis = minIntervalMillis;
        }
    }

    public static synchronized boolean isLimited() {
        long now = System.currentTimeMillis();
        long last = prefs != null ? prefs.getLong(KEY_LAST_SHOW, 0L) : 0L;
        if (now >= last && now - last < intervalMillis) {
            Logger.debug("ads --> limited, last show " + (now - last) + " ms ago");
            return true;
        }
        if (prefs != null) {
            prefs.edit().putLong(KEY_LAST_SHOW, now).apply();
        }
        return false;
    }
}
