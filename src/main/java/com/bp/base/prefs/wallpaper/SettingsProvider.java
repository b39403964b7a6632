package com.bp.base.prefs.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Live wallpaper settings shared by the wallpaper screen and the wallpaper services: the resource
 * folder of the wallpaper under preview and of the applied one, whether the system chooser is
 * previewing, and the sound switch.
 */
public class SettingsProvider {
    private static final String NAME = "wallpaper_settings";
    private static final String KEY_PREVIEW_MODE = "preview_mode";
    private static final String KEY_PREVIEW_PATH = "preview_res_dir";
    private static final String KEY_APPLIED_PATH = "applied_res_dir";
    private static final String KEY_SOUND = "sound_enabled";

    private static SettingsProvider instance;
    private final SharedPreferences prefs;

    private SettingsProvider(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SettingsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsProvider(context);
        }
        return instance;
    }

    public boolean isPreview() {
        return prefs.getBoolean(KEY_PREVIEW_MODE, false);
    }

    public void setPreviewMode(boolean preview) {
        prefs.edit().putBoolean(KEY_PREVIEW_MODE, preview).apply();
    }

    /**
     * The folder (or video file) of the wallpaper under preview when isPreview is true, otherwise
     * of the applied one.
     */
    public String getResDirPath(boolean isPreview) {
        return prefs.getString(isPreview ? KEY_PREVIEW_PATH : KEY_APPLIED_PATH, "");
    }

    public void setResDirPath(boolean isPreview, String path) {
        prefs.edit().putString(isPreview ? KEY_PREVIEW_PATH : KEY_APPLIED_PATH, path).apply();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, false);
    }
}
