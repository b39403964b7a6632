package com.bp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import com.airbnb.lottie.LottieAnimationView;
import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstLaunchCountsDownShowsTheAdCopiesTheIconPackAndOpensTheCarousel() throws Exception {
        ActSplashActivity splash = Robolectric.buildActivity(ActSplashActivity.class).setup().get();
        Button skip = splash.findViewById(R.id.btn_loading);

        assertFalse(skip.isEnabled());
        // The animation, which starts the countdown, is read on Lottie's own thread.
        LottieAnimationView animation = splash.findViewById(R.id.animation_view);
        for (int i = 0; i < 200 && animation.getComposition() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        for (int second = 0; second < 15 && !skip.isEnabled(); second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The skip button opens up when ten seconds are left, and shows them.
        assertTrue(skip.getText().toString().endsWith("(10)"));

        // At the end of the countdown the splash interstitial (stand-in) opens and closes.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        String series = SettingsManager.getInstance().getIconSeries();
        assertEquals("icon_1", series);
        String[] icons = new File(IconStorage.getIconDirPath(series)).list();
        assertTrue(icons != null && icons.length > 0);
    }

    @Test
    public void laterLaunchWithoutAChosenWallpaperOpensHome() {
        // The test's process start was the first launch after install; start the process again.
        RuntimeEnvironment.getApplication().onCreate();
        ActSplashActivity splash = Robolectric.buildActivity(ActSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
