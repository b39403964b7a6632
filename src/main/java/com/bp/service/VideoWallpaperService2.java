/*
 * A second live wallpaper service that plays a video from a directory path stored in
 * SettingsProvider, the same way VideoWallpaperService does but with its own class, engine type
 * and log tag. Each engine builds an ExoVideoPlayer when its surface is created and releases it
 * when the surface is destroyed. In between it pauses on hide and resumes on show, applying the
 * sound setting each time. The preview flag at surface creation decides which stored path is
 * played.
 */
package com.bp.service;

import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bp.global.base.app.AppContextHolder;
import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.video.ExoVideoPlayer;
import com.bp.video.PlayerBase;

public class VideoWallpaperService2 extends WallpaperService {
    /**
     * Shared by all engines of this service and rewritten each time a surface is created.
     */
    String wallpaperPath;

    protected String resolveWallpaperPath() {
        // The preview flag selects between the preview and the applied directory, as read at the
        // moment of the call.
        if (SettingsProvider.getInstance(this).isPreview()) {
            wallpaperPath = SettingsProvider.getInstance(this).getResDirPath(true);
            Log.d("VideoWallpaperService2", "getWallpaperResDirPath preview is true path=" + wallpaperPath + " engine hashCode=" + hashCode());
        } else {
            wallpaperPath = SettingsProvider.getInstance(this).getResDirPath(false);
            Log.d("VideoWallpaperService2", "getWallpaperResDirPath preview is false path=" + wallpaperPath + " engine hashCode=" + hashCode());
        }
        if (TextUtils.isEmpty(wallpaperPath)) {
            // A null or empty setting falls back to the fixed string "passerror" instead of an
            // empty path.
            wallpaperPath = "passerror";
        }
        return wallpaperPath;
    }

    @Override
    public Engine onCreateEngine() {
        Log.d("VideoWallpaperService2", "VideoWallpaperService2 onCreateEngine service hashCode=" + hashCode());
        // A fresh engine and player for each wallpaper instance the system requests.
        return new VideoWallpaperEngine2();
    }

    private class VideoWallpaperEngine2 extends Engine {

        /**
         * Stays null until onSurfaceCreated has run.
         */
        private PlayerBase videoPlayer;

        private boolean isSoundEnabled() {
            // Looked up on every show, so toggling sound applies the next time the wallpaper is
            // visible.
            return SettingsProvider.getInstance(AppContextHolder.getContext()).isSoundEnabled();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d("VideoWallpaperService2", "onSurfaceCreated engine hashCode=" + hashCode());
            super.onSurfaceCreated(holder);
            try {
                // Any exception from creating or preparing the player is printed and ignored.
                videoPlayer = new ExoVideoPlayer(resolveWallpaperPath());
                videoPlayer.prepare(holder.getSurface());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d("VideoWallpaperService2", "onSurfaceDestroyed engine hashCode=" + hashCode());
            super.onSurfaceDestroyed(holder);
            // Release is skipped when no player was ever created.
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("VideoWallpaperService2", "onVisibilityChanged visible=" + visible + " engine hashCode=" + hashCode());
            try {
                // Ignores visibility events that arrive before the surface has produced a player.
                if (videoPlayer == null)
                    return;

                if (visible) {
                    if (isSoundEnabled()) {
                        // Full volume on both channels when sound is enabled; muted with 0
                        // otherwise.
                        videoPlayer.setVolume(1.0F, 1.0F);
                    } else {
                        videoPlayer.setVolume(0.0F, 0.0F);
                    }

                    // Resumed only after the volume is set, so playback uses the current sound
                    // setting from the start.
                    videoPlayer.resume();
                } else {
                    videoPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
