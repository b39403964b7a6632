/*
 * Initializes the app's process-wide services at startup and exposes them through static fields
 * and accessors. onCreate stores the instance first, stops early outside the main process, then
 * sets up analytics, storage paths and a session id on the main thread, and hands build info, the
 * advertising id and remote-config defaults to a background executor. The same object listens to
 * its own activity lifecycle to record the resumed screen and whether another app is on top.
 * getBaseParams and getDeviceParams build request parameter maps. A static block sets the default
 * pull-to-refresh header and footer before any instance exists.
 */
package com.bp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.bp.ads.AdAppOpenManager;
import com.bp.global.base.app.AppContextHolder;
import com.bp.core.device.info.BuildInfo;
import com.bp.core.device.info.Hasher;
import com.bp.download.FileDownloader;
import com.bp.launcher.activity.HomeActivity;
import com.bp.core.config.AppConfig;
import com.bp.display.AssetFileResolver;
import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.util.ActivityTracker;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AdvertisingIdHelper;
import com.bp.util.AppSettings;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.DeviceInfo;
import com.bp.util.DeviceInfoCollector;
import com.bp.util.Executors;
import com.bp.util.GlobalState;
import com.bp.util.Logger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import live.wallpaper.t910000536.R;

public class BpApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Created in onCreate with the "lwp_cache" name; it stays null in non-main processes.
     */
    public static FileDownloader cache;
    /**
     * Set by onCreate from getDataDirPath; null in non-main processes.
     */
    public static String cachePath;
    public static FirebaseAnalytics analytics;

    /**
     * Assigned in onCreate before super.onCreate, so the static accessors return it for the rest
     * of startup; null before that.
     */
    public static BpApplication instance = null;
    public static int startCount = 0;
    public static boolean debugFlag = false;
    private static FirebaseRemoteConfig remoteConfig;
    public static int luckySpinCount = 0;
    /**
     * onCreate sets this to true in the main process, and every activity stop overwrites it with
     * the result of AppUtils.isOtherAppOnTop.
     */
    public static boolean inMainProcess = false;
    public static AppSettings settings;

    /**
     * Stays null until initBuildInfo runs; getBaseParams uses that null to decide whether to fill
     * the build info itself.
     */
    private String deviceCode;
    private int versionCode;
    /**
     * initBuildInfo replaces this default with the real package name.
     */
    private String packageName = "LiveWallpaperAPK";

    /**
     * Does nothing if called before onCreate has set the instance.
     */
    public static void setHomeActivity(HomeActivity homeActivity) {
        if (getInstance() != null) {
            getInstance().homeActivity = homeActivity;
        }
    }

    private HomeActivity homeActivity;

    /**
     * Only its size is read here, in the resume and pause log lines.
     */
    private Stack<Activity> activityStack = new Stack<>();
    /**
     * A soft reference lets the garbage collector drop the wallpaper bitmap under memory pressure,
     * and loadWallpaperBitmap then rebuilds it.
     */
    private static SoftReference<Bitmap> cachedBitmapRef;
    /**
     * Loaded on first request and then held strongly for the life of the process.
     */
    private static Bitmap appFolderBitmap;

    public BpApplication() {
    }

    /**
     * Only drops the reference, so the next loadWallpaperBitmap call reads the file again; the
     * bitmap itself is not recycled.
     */
    public static void clearBitmapCache() {
        if (cachedBitmapRef != null) {
            cachedBitmapRef.clear();
            cachedBitmapRef = null;
        }
    }

    /**
     * The steps run in order in one task, so an exception skips every later step; for example, a
     * failure in initBuildInfo leaves remoteConfig null.
     */
    private void runStartupTasks() {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    initBuildInfo();
                    fetchAdId();
                    initOptionalModules();
                    initExtraServices();
                    initRemoteConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Executors.getBackgroundExecutor().execute(task);
    }

    public static BpApplication getInstance() {
        return instance;
    }

    public static BpApplication getContext() {
        return instance;
    }

    public static HomeActivity getHomeActivity() {
        return getInstance() != null ? getInstance().homeActivity : null;
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static Bitmap getAppFolderBitmap() {
        if (appFolderBitmap == null) {
            appFolderBitmap = AssetFileResolver.loadAssetBitmap(getContext(), "app_folder.png");
        }
        return appFolderBitmap;
    }

    /**
     * A cached bitmap is returned whatever w and h are asked for, so a second call with another
     * size gets the first size. Otherwise the path is the icon root plus "lwp_", the wallpaper id
     * and "_path.svg" (id 7 gives "lwp_7_path.svg"), and the SVG is rendered at w by h. If loading
     * throws, null is returned.
     */
    public static Bitmap loadWallpaperBitmap(int w, int h) {
        Bitmap bm = null;
        try {
            String fileName;
            if (cachedBitmapRef != null && (bm = cachedBitmapRef.get()) != null) {
                return bm;
            }
            fileName = IconStorage.getRootPath() + "lwp_" + SettingsManager.getInstance().getWallpaperId() + "_path.svg";
            bm = AssetFileResolver.loadSvgBitmap(fileName, w, h);
            // A null result is cached too, but get() then returns null, so the next call tries
            // again.
            cachedBitmapRef = new SoftReference<>(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Fills the fields read by getBaseParams, from the startup task or from that method itself,
     * whichever comes first.
     */
    private synchronized void initBuildInfo() {
        BuildInfo buildInfo = BuildInfo.getInstance();
        versionCode = buildInfo.getVersionCode();
        deviceCode = buildInfo.getDeviceCode();
        this.packageName = getPackageName();
    }

    private void initExtraServices() {
    }

    /**
     * Runs on the background task, so getRemoteConfig returns null until it has finished. It only
     * sets the XML defaults and does not fetch.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // FirebaseRemoteConfig.getInstance needs the default FirebaseApp. When initFirebase
        // skipped initialization because Play services are missing, this throws and the exception
        // is caught in runStartupTasks.
        remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config);
    }

    private void initOptionalModules() {

    }

    /**
     * Without Play services, analytics stays null, so callers must check it before logging events.
     */
    private void initFirebase() {
        try {
            if (AppUtils.checkPlayServices()) {
                Logger.debug("--> start to init firebase!");
                FirebaseApp.initializeApp(getContext());
                analytics = FirebaseAnalytics.getInstance(getContext());
            } else {
                Logger.warn("google play server is missing --> stop to init firebase!");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Replaces the static Typeface.MONOSPACE through reflection, so later lookups of the default
     * monospace face get the bundled Arial asset. Errors from the reflection are ignored.
     */
    private void overrideMonospaceFont() {
        Typeface customMono = Typeface.createFromAsset(getAssets(), "ArialRegular.ttf");
        try {
            Field monospaceField = Typeface.class.getDeclaredField("MONOSPACE");
            monospaceField.setAccessible(true);
            monospaceField.set(null, customMono);
        } catch (Exception ignored) {
        }
    }

    public static void logScreenInfo() {
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            Logger.info("screen width*height=" + dm.widthPixels + "*" + dm.heightPixels);
            Logger.info("facebook_app_id = " + getContext().getString(R.string.facebook_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own thread because the advertising-id lookup blocks. The id is stored under
     * "googleId" in CachePreferences.
     */
    public void fetchAdId() {
        new Thread() {
            public void run() {
                try {
                    String adId = AdvertisingIdHelper.fetchAdvertisingInfo(BpApplication.getContext()).getId();
                    CachePreferences.putString(BpApplication.getContext(), "googleId", adId);
                    Logger.debug("get device info, get adId ::::" + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * URLEncoder.encode with no charset uses the platform default charset. The build info is
     * filled here when the startup task has not yet done it.
     */
    public synchronized HashMap<String, String> getBaseParams() {
        if (deviceCode == null) {
            initBuildInfo();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", packageName);

        params.put("version", String.valueOf(versionCode));
        // Only the device code is URL-encoded; the other values go in as they are.
        params.put("dev", URLEncoder.encode(deviceCode));

        params.put("language", AppUtils.getLocaleLanguage(getContext()));
        params.put("versionName", AppUtils.getVersionName(getContext()));
        return params;
    }

    /**
     * Each call builds a new DeviceInfoCollector and reads BuildInfo directly, without the cached
     * fields or synchronization. "version" here comes from AppUtils, not from versionCode.
     */
    public HashMap<String, String> getDeviceParams() {
        DeviceInfoCollector dic = new DeviceInfoCollector(getContext(), null);
        DeviceInfo info = dic.getInfo();
        BuildInfo buildInfo = BuildInfo.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", AppUtils.getDeviceId(getContext()));
        params.put("gid", AppUtils.getAdId(getContext()));
        params.put("deviceName", info.getDeviceName());
        params.put("deviceManufacturer", buildInfo.getManufacturer());

        params.put("brand", info.getBrand());
        params.put("resolution", info.getResolution());
        params.put("osVersion", "" + info.getOsVersion());
        params.put("networkType", AppUtils.getNetworkTypeName(getContext()));
        params.put("language", AppUtils.getLocaleLanguage(getContext()));
        params.put("version", "" + AppUtils.getVersionCode(getContext()));
        params.put("versionName", AppUtils.getVersionName(getContext()));
        return params;
    }

    public String getDataDirPath() {
        File file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // fall back to internal storage when external storage is unavailable
        if (null == file || TextUtils.isEmpty(file.getAbsolutePath())) {
            Logger.info("sd card is null");
            file = getFilesDir();
        }
        // Returns only the path string, such as the downloads directory plus "/lwp/data"; the
        // directory is not created here.
        return file.getAbsoluteFile() + "/lwp/data";
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
        Logger.info("activity stack : resume stack size = " + this.activityStack.size());
        // getShortClassName drops the package prefix when the activity class is in the app's own
        // package.
        ActivityTracker.setCurrent(activity.getComponentName().getShortClassName());
    }

    public void onActivityPaused(Activity activity) {
        Logger.info("activity stack : pause stack size = " + this.activityStack.size());
    }

    public void onActivityStopped(Activity activity) {
        // Recomputed on every stop, so the value describes the state at the most recent stop.
        inMainProcess = AppUtils.isOtherAppOnTop(this);

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {
        Logger.info("activity stack : destroyed activity name = " + activity.getLocalClassName());
    }

    public void onCreate() {
        Logger.debug("BpApplication begin");
        // The context holder and the instance are set before super.onCreate, so code that runs
        // during it can reach the application statically.
        AppContextHolder.init(this);
        instance = this;
        super.onCreate();
        // Secondary processes return here with every static except instance left unset, and they
        // get no lifecycle callbacks.
        if (!AppUtils.isMainProcess(this)) {
            Logger.warn("BpApplication not in main progress,end");
            return;
        }
        inMainProcess = true;
        registerActivityLifecycleCallbacks(this);

        AdFrequencyLimiter.init(this, null);
        AppUtils.setWebViewDataSuffix(this);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);

        com.bp.clean.manager.CleanManager.init(this);

        cache = FileDownloader.getInstance(this, "lwp_cache");
        settings = AppSettings.getInstance();

        // The check keeps AppConfig from being initialized twice if it was already set up.
        if (!AppConfig.isInitialized()) {
            AppConfig.init(new com.bp.launcher.activity.callback.ActivityCallback(this));
        }

        // initFirebase runs before runStartupTasks so that the default Firebase app exists when
        // initRemoteConfig asks for remote config.
        initFirebase();
        generateSessionId();
        overrideMonospaceFont();
        cachePath = getDataDirPath();

        runStartupTasks();
        logScreenInfo();

        com.bp.util.ConnectivityUtils.init(this);
        new AdAppOpenManager(this);
        com.bp.service.ServiceHelper.startServiceByName(this, com.bp.service.LocalService.class.getName());
        Logger.debug("BpApplication end");
    }

    /**
     * Reads a string resource each time; nothing is cached.
     */
    public String getDefaultTypeCode() {
        return getResources().getString(R.string.default_type_code);
    }

    public String getWallpaperCachePath() {
        // getExternalCacheDir can return null; new File(null, "wallpaper") then means just
        // "wallpaper", resolved against the working directory.
        return new File(getExternalCacheDir(), "wallpaper").getAbsolutePath();
    }

    /**
     * Resets the session counter and derives the session id by hashing a random UUID joined with
     * the current time. It stores that id under "sid"; the log shows the UUID, not the id.
     */
    public void generateSessionId() {
        GlobalState.sessionCounter = 0;
        UUID uuid = UUID.randomUUID();
        String sid = Hasher.hash(uuid.toString() + System.currentTimeMillis());
        Logger.debug("----->UUID = " + uuid);
        CachePreferences.putString(this, "sid", sid);
    }

    static {
        // Static initializer runs when the class loads, before onCreate, so every
        // SmartRefreshLayout created later uses these defaults.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The first color is the primary (background) color and the second is the accent
                // for text and icons.
                layout.setPrimaryColorsId(R.color.fontWhite, android.R.color.black);
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.fontWhite, android.R.color.black);
                ClassicsFooter classicsFooter = new ClassicsFooter(context);
                classicsFooter.setDrawableSize(20.0f);
                return classicsFooter;
            }
        });
    }
}
