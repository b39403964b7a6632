package com.bp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.global.base.app.AppContextHolder;
import com.bp.model.QuicAppModle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Store of the quick-app slots (slot index and package). The list handed out is the live one, so
 * the App bound to a slot by the app list stays with it.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_QUICK_APPS = "quick_apps";

    private static AppSettings instance;

    private final SharedPreferences prefs;
    private final List<QuicAppModle> quickApps = new ArrayList<>();

    public interface Callback {
        default void onLoaded(List<QuicAppModle> quickApps) {
        }
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(AppContextHolder.getContext());
        }
        return instance;
    }

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_QUICK_APPS, null);
        if (json != null) {
            try {
                List<QuicAppModle> saved = new Gson().fromJson(json, new TypeToken<List<QuicAppModle>>() {
                }.getType());
                if (saved != null) {
                    quickApps.addAll(saved);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public List<QuicAppModle> getQuickApps() {
        return quickApps;
    }

    /**
     * Puts the app into its slot, replacing whatever the slot held, and saves the slots.
     */
    public synchronized void addQuickApp(QuicAppModle model) {
        for (int i = quickApps.size() - 1; i >= 0; i--) {
            if (quickApps.get(i).index == model.index) {
                quickApps.remove(i);
            }
        }
        quickApps.add(model);
        Collections.sort(quickApps);
        prefs.edit().putString(KEY_QUICK_APPS, new Gson().toJson(quickApps)).apply();
    }

    public void load(Callback callback) {
        if (callback != null) {
            callback.onLoaded(quickApps);
        }
    }
}
