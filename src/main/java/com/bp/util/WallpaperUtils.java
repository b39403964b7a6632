/*
 * Helpers for wallpapers: choosing which of the app's live wallpaper services to launch, detecting
 * which one is running, building cache paths and setting a static bitmap. setWallpaperAsync passes
 * the bitmap through cropToScreen on a background thread, then hands it to WallpaperManager.
 * setWallpaperFromUri passes an image to a vendor wallpaper screen instead. previewWallpaper
 * delegates to WallpaperPreviewHelper.
 */
package com.bp.util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.callback.WallpaperCallback;
import com.bp.global.base.app.AppContextHolder;
import com.bp.display.UiUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class WallpaperUtils {


    /**
     * Scales the bitmap so it covers the screen, then crops the centre to exactly screen size. The
     * side that is relatively shorter is scaled to match the screen, and the other side is cut
     * evenly at both ends.
     */
    private static Bitmap cropToScreen(Bitmap bitmap) {
        int winWidth = UiUtils.getScreenWidth(AppContextHolder.getContext());
        int winHeight = UiUtils.getFullScreenHeight(AppContextHolder.getContext());
        Logger.debug("wallpaper isAllScreenDevice" + UiUtils.isTallScreen(AppContextHolder.getContext()));
        Logger.debug("wallpaper getWindowWidth" + UiUtils.getScreenWidth(AppContextHolder.getContext()));
        Logger.debug("wallpaper get src WindowHeight" + UiUtils.getFullScreenHeight(AppContextHolder.getContext()));
        Logger.debug("wallpaper getSystemPreDefStatusBarHeight=" + UiUtils.getStatusBarHeight());
        Logger.debug("wallpaper getNavigationHeight=" + UiUtils.getNavigationBarHeight(AppContextHolder.getContext()));
        Logger.debug("wallpaper winWidth X winHeight=" + winWidth + " X " + winHeight);

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Logger.debug("wallpaper  srcWidth X srcHeight=" + srcWidth + " X " + srcHeight);
        float winRatio = winWidth / (winHeight * 1.f);
        float srcRatio = srcWidth / (1.f * srcHeight);
        Logger.debug("wallpaper  winRatio X srcRatio=" + winRatio + " X " + srcRatio);
        // Aspect ratios within 0.1 of each other count as a match. In that case the bitmap is
        // returned unscaled, even if its pixel size differs from the screen.
        if (Math.abs(winRatio - srcRatio) < 0.1f) {
            return bitmap;
        }
        try {
            float scale;
            // Example: a 1080 by 2400 screen (ratio 0.45) and a 1920 by 1080 image (ratio 1.78).
            // The image is wider, so scale is 1080/2400 = 0.45, giving 4267 by 2400. The overflow
            // of 4267 − 1080 = 3187 is split, so the crop starts at x = 1593.
            if (srcRatio < winRatio) {
                scale = (float) srcWidth / winWidth;
            } else {
                scale = (float) srcHeight / winHeight;
            }
            Logger.debug("wallpaper scale=" + scale);
            int newWidth = Math.round(srcWidth / scale);
            int newHeight = Math.round(srcHeight / scale);
            Logger.debug("wallpaper  newWidth X newHeight=" + newWidth + " X " + newHeight);

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);


            if (srcRatio < winRatio) {
                int offset = newHeight - winHeight;
                Logger.debug("wallpaper drawoffset from Y left X top=" + "0" + " X " + offset / 2);
                return Bitmap.createBitmap(newBitmap, 0, offset / 2, winWidth, winHeight, null, false);
            } else {
                int offset = newWidth - winWidth;
                Logger.debug("wallpaper drawoffset from X left X top=" + offset / 2 + " X " + "0");
                return Bitmap.createBitmap(newBitmap, offset / 2, 0, winWidth, winHeight, null, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }

    }

    public static String getLwpXmlPath(String lwpPath) {
        String path = BpApplication.cachePath
                + "/" + BpApplication.cache.hashKey(lwpPath);
        return path + "/lwp/lwp.xml";
    }

    public static String getImagePath(String imgUrl) {

        return getImageDir() + BpApplication.cache.hashKey(imgUrl) + ".png";
    }

    public static String getImageDir() {
        // The returned directory ends with a slash, which getImagePath relies on when it appends
        // the file name.
        return new File(BpApplication.getInstance().getExternalCacheDir(), "imgs").getAbsolutePath() + "/";
    }

    /**
     * Returns a service name that never equals the app's currently running one. Type 3 picks from
     * the two video services, and any other type from the two live wallpaper services. If none of
     * the app's services is running, or one from the other pair is, the first of the pair is
     * returned. If the first is running, the second is returned.
     */
    public static String getLiveWallpaperServiceName(Context context, int type) {
        if (type == 3) {
            String currentService = getCurrentWallpaperService(context);
            if (TextUtils.isEmpty(currentService)) {
                return "com.bp.service.VideoWallpaperService";
            } else if (Objects.equals(currentService, "com.bp.service.VideoWallpaperService")) {
                return "com.bp.service.VideoWallpaperService2";
            } else {
                return "com.bp.service.VideoWallpaperService";
            }
        } else {
            String currentService = getCurrentWallpaperService(context);
            if (TextUtils.isEmpty(currentService)) {
                return "com.bp.wallpaper.LivewWallpaperService";
            } else if (Objects.equals(currentService, "com.bp.wallpaper.LivewWallpaperService")) {
                return "com.bp.wallpaper.LivewWallpaperService1";
            } else {
                return "com.bp.wallpaper.LivewWallpaperService";
            }
        }
    }

    public static String getCurrentWallpaperService(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // Returns null when the current wallpaper is static (no WallpaperInfo) or is a live
        // wallpaper from another package.
        if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(context.getPackageName())) {
            return wallpaperInfo.getServiceName();
        } else {
            return null;
        }
    }

    public static boolean isWallpaperSet(Context context, String previewService) {
        String runServiceName = getCurrentWallpaperService(context);
        Logger.info("set wallpaper : runServiceName = " + runServiceName + ",previewService = " + previewService);
        // A null previewService is never reported as set, even when none of the app's services is
        // running.
        if (previewService != null) {
            return previewService.equals(runServiceName);
        }
        return false;
    }


    public static void previewWallpaper(Context context, String livePath, String serviceName) {
        // Passing true and the app's own package name satisfies the helper's first two checks,
        // leaving only its SDK check.
        new WallpaperPreviewHelper(context).previewWallpaper(true, context.getPackageName(), livePath, serviceName);
    }

    public static void setWallpaperAsync(Context context,
                                         final Bitmap bitmap, final WallpaperCallback callback) {
        // Any null argument returns silently, without calling the callback.
        if (context == null || bitmap == null || callback == null) {
            return;
        }

        // The work runs on a new thread, so the callback is invoked off the main thread. It must
        // switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperManager wallpaperManager = WallpaperManager
                        .getInstance(context.getApplicationContext());
                try {
                    if (null != wallpaperManager) {
                        wallpaperManager.setBitmap(cropToScreen(bitmap));
                        callback.onSetWallpaperSuccess();
                    } else {
                        callback.onSetWallpaperFailure();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    callback.onSetWallpaperFailure();

                }
            }
        }).start();
    }

    public static void setWallpaperFromUri(Activity activity, String imgDir, String imageName) {
        if (activity == null || TextUtils.isEmpty(imgDir) || TextUtils.isEmpty(imageName)) {
            return;
        }
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Uri imageUri = com.bp.display.IconStorage.getFileUri(activityRef.get(), imgDir, imageName);
        if (RomUtils.isHuawei()) {
            Logger.debug("set wallpaper : isHuawei");
            // Each branch opens a vendor wallpaper screen with request code 100 and grants it read
            // access to the file URI.
            ComponentName componentName = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.setComponent(componentName);
            activityRef.get().startActivityForResult(intent, 100);
        } else if (RomUtils.isXiaomi()) {
            Logger.debug("Set wallpaper : isXiaomi");
            ComponentName componentName = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
            Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.setComponent(componentName);
            activityRef.get().startActivityForResult(intent, 100);
        } else {
            // Any ROM other than these two gets a RuntimeException, so callers must catch it or
            // check the ROM first.
            throw new RuntimeException();
        }
    }
}
