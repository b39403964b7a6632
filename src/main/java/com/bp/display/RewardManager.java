/*
 * A lazily created singleton that stores one boolean per icon series in CachePreferences, under
 * "reward_unlock_" followed by the series name. A series with no stored value reads as locked.
 */
package com.bp.display;

import android.content.Context;

import com.bp.global.base.app.AppContextHolder;
import com.bp.util.CachePreferences;

/**
 * Remembers which paid icon packs were unlocked by a rewarded video.
 */
public class RewardManager {
    private static final String KEY_PREFIX = "reward_unlock_";
    private static RewardManager instance;
    private Context context;

    public static synchronized RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    public void init() {
        context = AppContextHolder.getContext();
    }

    public void unlock(String series) {
        // Fetches the application context when init was never called, so unlock and isUnlocked
        // work without an earlier init.
        if (context == null) {
            init();
        }
        CachePreferences.putBoolean(context, KEY_PREFIX + series, true);
    }

    public boolean isUnlocked(String series) {
        if (context == null) {
            init();
        }
        return CachePreferences.getBoolean(context, KEY_PREFIX + series, false);
    }
}
