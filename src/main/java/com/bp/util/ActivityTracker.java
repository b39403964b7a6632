package com.bp.util;

/**
 * Remembers the short class name of the activity resumed last.
 */
public class ActivityTracker {
    private static volatile String current;

    public static void setCurrent(String name) {
        current = name;
        Logger.debug("activity tracker : current = " + name);
    }
}
