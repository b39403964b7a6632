package com.bp.callback;

/**
 * Result of setting the device wallpaper; called on the worker thread that set it.
 */
public interface WallpaperCallback {
    void onSetWallpaperSuccess();

    void onSetWallpaperFailure();
}
