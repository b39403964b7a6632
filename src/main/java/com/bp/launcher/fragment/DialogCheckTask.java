package com.bp.launcher.fragment;

import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.NetworkUtils;

/**
 * Asks the server, off the UI thread, whether the feed's icon packs and wallpapers changed. On
 * Wi-Fi the changes are taken at once; on mobile data the user is asked first (ShowDialogTask),
 * at most once every three hours, and in between the last answer (can_load_mobie) applies.
 */
class DialogCheckTask implements Runnable {
    final NotifyFragmentNew fragment;

    DialogCheckTask(NotifyFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            boolean iconsChanged = fragment.iconsLoader != null && fragment.iconsLoader.hasChanged();
            boolean wallpapersChanged = fragment.wallpaperLoader != null && fragment.wallpaperLoader.hasChanged();
            if ((!iconsChanged && !wallpapersChanged) || fragment.activity == null) {
                return;
            }
            if (NetworkUtils.isWifiConnected(fragment.activity)) {
                applyUpdates(iconsChanged, wallpapersChanged);
            } else if (NetworkUtils.isMobileConnected(fragment.activity)) {
                long lastTime = CachePreferences.getLong(fragment.activity, "net_last_check_time", 0L);
                if (System.currentTimeMillis() - lastTime > AppUtils.getThreeHoursInMillis()) {
                    fragment.activity.runOnUiThread(new ShowDialogTask(this, iconsChanged, wallpapersChanged));
                } else if (CachePreferences.getBoolean(fragment.activity, "can_load_mobie", false)) {
                    applyUpdates(iconsChanged, wallpapersChanged);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void applyUpdates(boolean icons, boolean wallpapers) {
        if (icons && fragment.iconsLoader != null) {
            fragment.iconsLoader.applyUpdate();
        }
        if (wallpapers && fragment.wallpaperLoader != null) {
            fragment.wallpaperLoader.applyUpdate();
        }
    }
}
