/*
 * Posted by WallpaperTaskListener.onProgress to show a download's percentage on the UI thread,
 * e.g. 42 shows "42%". Updates for an item no longer selected, compared by identity, are dropped.
 */
package com.bp.activity;

import android.view.View;

class ProgressRunnable implements Runnable {
    final WallpaperTaskListener listener;
    final int progress;
    ProgressRunnable(WallpaperTaskListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (listener.model == listener.activity.getCurrentWallpaper()) {
            listener.activity.progressBar.setProgress(progress);
            listener.activity.progressText.setText(progress+"%");
            listener.activity.progressDisplay.setVisibility(View.VISIBLE);
        }
    }
}
