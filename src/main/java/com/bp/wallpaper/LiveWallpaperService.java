package com.bp.wallpaper;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.coc.extra.NativeCallbackCenter;
import com.bp.coc.extra.OnNativeCallbackListener;
import com.bp.coc.extra.OnScreenShootListener;
import com.bp.util.Logger;

/**
 * System live wallpaper that gives the scene engine the folder getWallpaperResDirPath gives: the
 * preview folder while the app's preview mode is on (from the chooser until the wallpaper screen
 * records the apply), else the applied one. When the engine has loaded it, a "load_sence"
 * broadcast (code 101, data = the folder) tells the app, as the video preview does.
 */
public abstract class LiveWallpaperService extends WallpaperService {

    protected abstract String getWallpaperResDirPath(boolean isPreview);

    /**
     * Whether the scene is released while the wallpaper is hidden.
     */
    protected abstract boolean getWallpaperRelease();

    public abstract void loadUnlockResDirAysc(String unlockKey, boolean isPreview, int count);

    public abstract void changeFontInfo(String filePath, String filePath1, String filePath2, String filePath3,
                                        String filePath4, String filePath5, String filePath6, OnScreenShootListener listener);

    public abstract void screenShoot(String[] info, OnScreenShootListener listener);

    @Override
    public Engine onCreateEngine() {
        return new SceneEngine();
    }

    private class SceneEngine extends Engine implements OnNativeCallbackListener {
        private String sceneDir;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            loadScene();
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                if (sceneDir == null) {
                    loadScene();
                }
                draw(getSurfaceHolder());
            } else if (getWallpaperRelease()) {
                sceneDir = null;
            }
        }

        private void loadScene() {
            boolean isPreview = SettingsProvider.getInstance(LiveWallpaperService.this).isPreview();
            sceneDir = getWallpaperResDirPath(isPreview);
            Logger.debug("LiveWallpaperService scene dir = " + sceneDir);
            NativeCallbackCenter.onReloadSceneByResDir(this, sceneDir, isPreview, new SceneConfig());
        }

        @Override
        public void onReplaceEnd(String path) {
            Intent intent = new Intent("load_sence");
            intent.setPackage(getPackageName());
            intent.putExtra("code", 101);
            intent.putExtra("data", path);
            sendBroadcast(intent);
        }

        @Override
        public void onApplyFinished() {
        }

        /**
         * Fills the wallpaper surface with black.
         */
        private void draw(SurfaceHolder holder) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
