/*
 * Robolectric tests of the loading screen shown before home. Each test starts LoadActivity with
 * intent extras, polls until its background work finishes and then checks the wallpaper, the icon
 * series and the saved icon file, the forwarded HomeActivity intent and the app list. The static
 * WallpaperShadow.bitmap is the shared signal that a wallpaper was set, so each test clears it
 * first. The install and waitFor helpers come from HomeActivityTest.
 */
package com.bp.launcher;

import static com.bp.launcher.HomeActivityTest.install;
import static com.bp.launcher.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.bp.core.config.AppConfig;
import com.bp.host.WallpaperShadow;
import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.LoadActivity;

import java.io.File;

import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class LoadActivityTest {
    @Test
    public void firstInstallSetsWallpaperIconsAppsThenOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -1 is ApplicationInfo.CATEGORY_UNDEFINED, so Chrome is installed with no category and
        // WhatsApp as a social app.
        install(app, "com.android.chrome", "Chrome", -1);
        install(app, "com.whatsapp", "WhatsApp", ApplicationInfo.CATEGORY_SOCIAL);
        // The shadow's bitmap is static and outlives each test, so it is cleared here to make a
        // later non-null value prove that this run set the wallpaper.
        WallpaperShadow.bitmap = null;
        // Both extras are expected to pass unchanged to the HomeActivity intent checked below; the
        // key spelling must match what LoadActivity reads.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, new Intent()
                .putExtra("notify_click_type", 1).putExtra("wallppaperPkgName", "lwp.sample.ocean")).setup().get();

        // The loading text is checked right after setup, before any polling lets the background
        // work finish.
        assertEquals(load.getString(R.string.loading_desktop), ((TextView) load.findViewById(R.id.loading_content)).getText().toString());
        // Setting the wallpaper happens off the main thread, so the test polls until the shadow
        // records a bitmap and only then checks the icon series and file.
        waitFor(() -> WallpaperShadow.bitmap != null);
        assertEquals("icon_1", SettingsManager.getInstance().getIconSeries());
        assertTrue(new File(IconStorage.getIconDir(), "lwp_1_17.png").isFile());

        // A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes
        // it from the queue and a second call would return null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(load).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("notify_click_type", 0));
        assertEquals("lwp.sample.ocean", next[0].getStringExtra("wallppaperPkgName"));
        // After starting home the loading screen must finish itself, so it does not stay on the
        // back stack.
        assertTrue(load.isFinishing());
        // Both installed packages appear in the app manager, and Chrome comes first of the two.
        assertEquals(2, AppConfig.getAppManager().getAllApps().size());
        assertEquals("Chrome", AppConfig.getAppManager().getAllApps().get(0).getLabel());
    }

    @Test
    public void themeWithWallpaperKeepsTheWallpaper() throws Exception {
        // Reset again because the bitmap may still hold the value left by the other test.
        WallpaperShadow.bitmap = null;
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("hasWallpaper", true)).setup().get();
        waitFor(() -> shadowOf(load).getNextStartedActivity() != null);
        // With hasWallpaper set, the wallpaper step is skipped, yet the icon series is still
        // applied.
        assertEquals(null, WallpaperShadow.bitmap);
        assertEquals("icon_1", SettingsManager.getInstance().getIconSeries());
    }
}
