package com.bp.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.bp.BpApplication;
import com.bp.util.Executors;
import com.bumptech.glide.Glide;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;

/**
 * The host's part of process start. Robolectric gives each test a new Application but keeps the
 * classes' static state, and it does not create the manifest's content providers; Android starts
 * every process with fresh statics and creates those providers (FirebaseInitProvider,
 * ProcessLifecycleOwnerInitializer, the sticker and file providers) before Application.onCreate.
 * This does both, then starts the app.
 */
public class HostApplication extends BpApplication {
    /** The process-wide singletons and caches, as {class, static field}. */
    private static final String[][] PROCESS_STATE = {
            {"com.bp.core.config.AppConfig", "instance"},
            {"com.bp.display.AppListManager", "instance"},
            {"com.bp.display.EmojiStore", "instance"},
            {"com.bp.display.RewardManager", "instance"},
            {"com.bp.clean.manager.CleanManager", "instance"},
            {"com.bp.base.prefs.wallpaper.SettingsProvider", "instance"},
            {"com.bp.download.FileDownloader", "instance"},
            {"com.bp.module.themestore.detail.ThemeRepository", "instance"},
            {"com.bp.recommend.RecommendGameCache", "instance"},
            {"com.bp.res.WallpaperRepository", "instance"},
            {"com.bp.util.AppSettings", "instance"},
            {"com.bp.activity.RewardedVideoManager", "instance"},
            {"com.bp.core.device.info.BuildInfo", "instance"},
            {"com.bp.launcher.activity.HomeActivity", "instance"},
            {"com.bp.util.ConnectivityUtils", "billingHelper"},
            {"androidx.core.content.FileProvider", "sCache"},
            {"com.bp.ads.AdAppOpenManager", "isShowingAd"},
            {"com.bp.ads.AdAppOpenManager", "noDisplayCount"},
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            for (String[] state : PROCESS_STATE) {
                Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                field.setAccessible(true);
                if (field.get(null) instanceof Map) {
                    ((Map<?, ?>) field.get(null)).clear();
                } else if (field.getType() == boolean.class) {
                    field.set(null, false);
                } else if (field.getType() == int.class) {
                    field.set(null, 0);
                } else {
                    field.set(null, null);
                }
            }
            Glide.tearDown();
            resetProcessLifecycle();
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(
                        (Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * The process's end, which Robolectric calls after each test. The app's pool finishes its work
     * and what that posts to the main thread runs now, while this application is still the host's,
     * not in the next test's start, before that test has an application.
     */
    @Override
    public void onTerminate() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.getBackgroundExecutor();
        try {
            for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(getMainLooper()).idle();
        super.onTerminate();
    }

    /** ProcessLifecycleOwner, a final singleton: no activity started yet and no observers. */
    private static void resetProcessLifecycle() throws ReflectiveOperationException {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Object[][] fields = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true},
                {"mStopSent", true}, {"mRegistry", new LifecycleRegistry(owner)}};
        for (Object[] state : fields) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField((String) state[0]);
            field.setAccessible(true);
            field.set(owner, state[1]);
        }
    }
}
