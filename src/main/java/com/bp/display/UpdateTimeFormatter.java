/*
 * Turns a past timestamp into a localized "updated ... ago" string.
 */
package com.bp.display;

import android.content.Context;

import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class UpdateTimeFormatter {
    private static final long MINUTE_MS = 60 * 1000;
    private static final long HOUR_MS = MINUTE_MS * 60;
    private static final long DAY_MS = HOUR_MS * 24;
    /**
     * A month is counted as 30 days and a year as 360.
     */
    private static final long MONTH_MS = DAY_MS * 30;
    private static final long YEAR_MS = MONTH_MS * 12;

    public static String formatUpdateTime(Context context, long time) {
        Logger.debug(" weather update convert :" + time);
        // A time of 0 gives an empty string.
        if (time == 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        long pass = now - time;
        String updatePrefix = context.getString(R.string.update_tag) + " ";
        // A future timestamp makes pass negative and reads as just now.
        if (pass <= MINUTE_MS) {
            return updatePrefix + context.getString(R.string.just_now);
        } else if (MINUTE_MS < pass && pass <= HOUR_MS) {
            // Counts are truncated: 150 minutes is 9,000,000 ms, past HOUR_MS, giving 2 hours.
            // Beyond YEAR_MS no count is shown.
            return updatePrefix + (int) (pass / MINUTE_MS) + context.getString(R.string.m_ago);
        } else if (HOUR_MS < pass && pass <= DAY_MS) {
            return updatePrefix + (int) (pass / HOUR_MS) + context.getString(R.string.h_ago);
        } else if (DAY_MS < pass && pass <= MONTH_MS) {
            return updatePrefix + (int) (pass / DAY_MS) + context.getString(R.string.day_ago);
        } else if (MONTH_MS < pass && pass <= YEAR_MS) {
            return updatePrefix + (int) (pass / MONTH_MS) + context.getString(R.string.month_ago);
        } else {
            return updatePrefix + context.getString(R.string.year_ago);
        }
    }
}
