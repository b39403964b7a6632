package com.bp.clean.util;

import java.util.Locale;

/**
 * Formats byte counts for the clean screens, e.g. 1572864 as "1.5 MB" or {"1.5", "MB"}.
 */
public class JunkSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(long size) {
        String[] parts = splitSize(size);
        return parts[0] + " " + parts[1];
    }

    /**
     * Returns the number and the unit apart: {number, unit}. Negative sizes count as 0.
     */
    public static String[] splitSize(long size) {
        if (size < 1024) {
            return new String[]{String.valueOf(Math.max(size, 0)), UNITS[0]};
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = String.format(Locale.US, value < 100 ? "%.1f" : "%.0f", value);
        return new String[]{number, UNITS[unit]};
    }
}
