/*
 * Keeps one lazily built instance that reads this app's version code from the PackageManager once,
 * using the context from AppContextHolder. The other getters return the device's Build values on
 * each call.
 */
package com.bp.core.device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.bp.global.base.app.AppContextHolder;

/**
 * Build facts of this app and device, read once.
 */
public class BuildInfo {
    private static BuildInfo instance;

    private final int versionCode;

    private BuildInfo(Context context) {
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionCode = code;
    }

    /**
     * Synchronized so that callers racing on the first call share one instance; AppContextHolder
     * must already hold a context by then.
     */
    public static synchronized BuildInfo getInstance() {
        if (instance == null) {
            instance = new BuildInfo(AppContextHolder.getContext());
        }
        return instance;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** The device's code name (Build.DEVICE). */
    public String getDeviceCode() {
        return Build.DEVICE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
