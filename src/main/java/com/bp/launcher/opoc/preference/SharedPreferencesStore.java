/*
 * Wraps one private SharedPreferences file, opened at construction, and reads or writes typed
 * values in it. Keys come either as string resource ids, which key resolves to text on each call,
 * or as raw strings for the ByKey getters. Writes use apply, so the in-memory values change at
 * once and reach disk later. String lists are kept as one string joined with LIST_SEPARATOR, and
 * some ints are stored as strings and parsed back.
 */
package com.bp.launcher.opoc.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the preference wrappers: one SharedPreferences file, keys given as string resource ids
 * or as plain strings.
 */
public class SharedPreferencesStore {
    /**
     * Joins list items into one stored string; an item that itself contains this text comes back
     * split into more items.
     */
    private static final String LIST_SEPARATOR = "%%%";

    protected final Context context;
    protected final SharedPreferences prefs;

    public SharedPreferencesStore(Context context, String prefsName) {
        // Prefers the application context, so the store does not keep a passed Activity alive;
        // falls back to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    protected String key(int resKey) {
        return context.getString(resKey);
    }

    public boolean getBool(int resKey, boolean defaultValue) {
        return prefs.getBoolean(key(resKey), defaultValue);
    }

    public int getInt(int resKey, int defaultValue) {
        return prefs.getInt(key(resKey), defaultValue);
    }

    public String getString(int resKey, String defaultValue) {
        return prefs.getString(key(resKey), defaultValue);
    }

    public void setBool(int resKey, boolean value) {
        prefs.edit().putBoolean(key(resKey), value).apply();
    }

    public void setInt(int resKey, int value) {
        prefs.edit().putInt(key(resKey), value).apply();
    }

    public void setString(int resKey, String value) {
        // A null value removes the key, so the next getString returns its default.
        if (value == null) {
            prefs.edit().remove(key(resKey)).apply();
        } else {
            prefs.edit().putString(key(resKey), value).apply();
        }
    }

    public ArrayList<String> getStringList(int resKey) {
        ArrayList<String> list = new ArrayList<>();
        // A missing key and an empty list both read back as an empty list. String.split drops
        // trailing empty parts, so ["a", ""] is stored as "a%%%" and read back as ["a"].
        String value = prefs.getString(key(resKey), "");
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(LIST_SEPARATOR)));
        }
        return list;
    }

    public void setStringList(int resKey, ArrayList<String> values) {
        prefs.edit().putString(key(resKey), TextUtils.join(LIST_SEPARATOR, values)).apply();
    }

    public int getIntOfStringPref(int resKey, int defaultValue) {
        try {
            // The value is stored as text. The default goes through toString, so a missing key
            // parses back to it, and text that is not a number returns it as well.
            return Integer.parseInt(prefs.getString(key(resKey), Integer.toString(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolByKey(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLongByKey(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getStringByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
