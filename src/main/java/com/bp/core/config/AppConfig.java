package com.bp.core.config;

import android.content.Context;

import com.bp.display.AppListManager;
import com.bp.display.DesktopLayout;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.callback.ActivityCallback;
import com.bp.util.AppUtils;

/**
 * The launcher's process-wide parts: its context, the app list, the settings and the saved
 * layout. init() runs once from the application.
 */
public class AppConfig {
    private static AppConfig instance;

    private final Context context;
    private final DesktopLayout desktopLayout;
    private final boolean firstInstall;

    private AppConfig(Context context) {
        this.context = context;
        this.desktopLayout = new DesktopLayout(context);
        SettingsManager settings = new SettingsManager(context);
        firstInstall = settings.isFirstStart();
        if (firstInstall) {
            settings.setFirstStart(false);
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void init(ActivityCallback callback) {
        if (instance == null) {
            instance = new AppConfig(callback.getContext());
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static AppListManager getAppManager() {
        return AppListManager.getInstance(instance.context);
    }

    public static SettingsManager getSettings() {
        return SettingsManager.getInstance();
    }

    public static DesktopLayout getDesktopLayout() {
        return instance.desktopLayout;
    }

    /**
     * True in the process that started the app for the first time after install.
     */
    public boolean isFirstInstall() {
        return firstInstall;
    }

    /**
     * The launcher theme is offered only while this app is not the home app.
     */
    public boolean shouldShowTheme() {
        return !AppUtils.isDefaultLauncher(context);
    }

    /**
     * Icon pushes only matter when this app's launcher shows the icons.
     */
    public boolean shouldSkipIconPush() {
        return !AppUtils.isDefaultLauncher(context);
    }
}
