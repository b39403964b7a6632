/*
 * One instance is created per live wallpaper item in onWallpapersLoaded, bridging its downloader
 * to the activity. Progress and completion are wrapped in ProgressRunnable and ApplyRunnable and
 * posted to the UI thread, and both are dropped once the activity is finishing or destroyed.
 */
package com.bp.activity;

import com.bp.model.WallpaperModel;

class WallpaperTaskListener implements WallpaperDownloader.DownloadListener {
    final WallpaperModel model;
    final ActMainActivity activity;
    WallpaperTaskListener(ActMainActivity activity, WallpaperModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onProgress(int progress) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new ProgressRunnable(this, progress));
    }


    @Override
    public void onFinished() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new ApplyRunnable(this));
    }
}
