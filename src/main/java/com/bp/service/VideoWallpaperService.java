/*
 * A live wallpaper service that plays a video from a directory path kept by SettingsProvider. Each
 * engine creates an ExoVideoPlayer on its surface in onSurfaceCreated and releases it in
 * onSurfaceDestroyed. In between it pauses the player when hidden and resumes it when shown,
 * setting the volume from the sound setting each time. resolveWallpaperPath picks the preview path
 * or the applied path according to the preview flag at the moment of the call.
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

public class VideoWallpaperService extends WallpaperService {

    /**
     * The last resolved path; all engines of this service share it, and each surface creation
     * overwrites it.
     */
    String wallpaperPath;

    protected String resolveWallpaperPath() {
        // The preview flag is read when a surface is created, so a preview engine and the
        // home-screen engine can get different paths.
        if (SettingsProvider.getInstance(this).isPreview()) {
            wallpaperPath = SettingsProvider.getInstance(this).getResDirPath(true);
            Log.d("VideoWallpaperService", "getWallpaperResDirPath preview is true path=" + wallpaperPath + " engine hashCode=" + hashCode());
        } else {
            wallpaperPath = SettingsProvider.getInstance(this).getResDirPath(false);
            Log.d("VideoWallpaperService", "getWallpaperResDirPath preview is false path=" + wallpaperPath + " engine hashCode=" + hashCode());
        }
        if (TextUtils.isEmpty(wallpaperPath)) {
            // A null or empty path is replaced by the fixed string "passerror", so the player is
            // never given an empty path.
            wallpaperPath = "passerror";
        }
        return wallpaperPath;
    }

    @Override
    public Engine onCreateEngine() {
        Log.d("VideoWallpaperService", "VideoWallpaperService onCreateEngine service hashCode=" + hashCode());
        // Each call makes a new engine with its own player, for example one for a preview and one
        // for the home screen.
        return new VideoWallpaperEngine();
    }

    private class VideoWallpaperEngine extends Engine {

        /**
         * Null until a surface has been created.
         */
        private PlayerBase videoPlayer;

        private boolean isSoundEnabled() {
            // Read each time the wallpaper becomes visible, so a change to the setting takes
            // effect on the next show.
            return SettingsProvider.getInstance(AppContextHolder.getContext()).isSoundEnabled();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d("VideoWallpaperService", "onSurfaceCreated engine hashCode=" + hashCode());
            super.onSurfaceCreated(holder);
            try {
                // A failure to create or prepare the player is printed and does not stop the
                // engine.
                videoPlayer = new ExoVideoPlayer(resolveWallpaperPath());
                videoPlayer.prepare(holder.getSurface());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d("VideoWallpaperService", "onSurfaceDestroyed engine hashCode=" + hashCode());
            super.onSurfaceDestroyed(holder);
            if (videoPlayer != null) {
                // Only a player that was actually created is released.
                videoPlayer.release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("VideoWallpaperService", "onVisibilityChanged visible=" + visible + " engine hashCode=" + hashCode());
            try {
                // Visibility events that arrive before a player exists are ignored.
                if (videoPlayer == null) {
                    return;
                }

                if (visible) {
                    if (isSoundEnabled()) {
                        // Both channels get full volume when sound is enabled and 0 when it is
                        // off.
                        videoPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        videoPlayer.setVolume(0.0f, 0.0f);
                    }

                    // The volume is set before resuming, so playback starts with the current sound
                    // setting.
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
