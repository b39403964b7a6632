package com.bp.clean.model;

import android.graphics.drawable.Drawable;

/**
 * A running app whose memory can be released. Type 0 is a system app, type 1 an app the user
 * installed.
 */
public class JunkSystemApp extends JunkItem {

    public Drawable icon;
    private final AppInfo appInfo;

    public JunkSystemApp(String packageName, String label, int type, long size) {
        super(label, size, null);
        this.appInfo = new AppInfo(packageName, type);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static class AppInfo {
        public final String packageName;
        public final int type;

        public AppInfo(String packageName, int type) {
            this.packageName = packageName;
            this.type = type;
        }
    }
}
