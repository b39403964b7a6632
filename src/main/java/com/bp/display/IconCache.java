/*
 * One shared map from package name to icon drawable. Every access locks the instance, and reset
 * empties the map so get returns null until put is called again.
 */
package com.bp.display;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory app icons by package name, cleared when the icons are reloaded.
 */
public class IconCache {
    private static final IconCache instance = new IconCache();
    private final Map<String, Drawable> icons = new HashMap<>();

    public static IconCache getInstance() {
        return instance;
    }

    public synchronized Drawable get(String packageName) {
        return icons.get(packageName);
    }

    public synchronized void put(String packageName, Drawable icon) {
        icons.put(packageName, icon);
    }

    public synchronized void reset() {
        icons.clear();
    }
}
