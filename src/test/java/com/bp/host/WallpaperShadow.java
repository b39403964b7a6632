/*
 * Replaces WallpaperManager under Robolectric and keeps the wallpaper state in two static fields
 * that tests read and set directly. setBitmap records the bitmap it is given. getWallpaperInfo
 * builds a WallpaperInfo for the live wallpaper service named in service, and returns null while
 * none is set.
 */
package com.bp.host;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's wallpaper side (Robolectric 4.18.1's own shadow needs an SDK 36 class): the bitmap
 * set and the live wallpaper running. Tests clear both before they use them.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public static volatile Bitmap bitmap;
    public static volatile ComponentName service;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call builds a new manager through its no-argument constructor. Because all state
        // lives in the static fields, instances never need to be shared.
        return ReflectionHelpers.callConstructor(WallpaperManager.class);
    }

    @Implementation
    protected void setBitmap(Bitmap wallpaper) {
        bitmap = wallpaper;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() throws Exception {
        if (service == null) {
            return null;
        }
        Context app = RuntimeEnvironment.getApplication();
        // The component must be registered with the package manager. It is resolved with
        // GET_META_DATA so that WallpaperInfo can read its wallpaper meta-data. Parse errors
        // propagate through the throws clause.
        return new WallpaperInfo(app, app.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(service), PackageManager.GET_META_DATA));
    }
}
