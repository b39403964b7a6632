/*
 * Runs on the UI thread after WallpaperTaskListener.onFinished posts it. The selection check
 * compares model objects by identity, and on a match the progress overlay is hidden and reset to
 * 0%. Any exception is logged instead of propagating.
 */
package com.bp.activity;

import android.view.View;

import com.bp.util.Logger;

/**
 * Loads the finished download into the preview only if its item is still selected.
 */
class ApplyRunnable implements Runnable {
    final WallpaperTaskListener listener;
    ApplyRunnable(WallpaperTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (listener.model == listener.activity.getCurrentWallpaper()) {
                listener.activity.applyPreview(listener.model.wallpaperType, listener.model.getPreviewPath(), listener.model.task.getTargetPath());
                listener.activity.progressDisplay.setVisibility(View.GONE);
                listener.activity.resetProgress();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
