/*
 * Robolectric test of the banner carousel on the home screen, filled with banners from the content
 * server rule. The test installs a launchable theme package, waits for the ViewPager to report its
 * adapter count and pages, checks which pages show the download icon, and then taps pages 0, 1 and
 * 2 in turn. Each tap should start a theme list, a game page or the installed theme's own
 * activity. The pager field is set inside the waiting condition and read by the page and tap
 * helpers.
 */
package com.bp.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bp.host.ContentServerRule;

import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerWidgetTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ViewPager pager;

    @Test
    public void homeScreenCarouselShowsServerBannersAndTapsOpenTheirAction() throws Exception {
        ComponentName theme = new ComponentName("lwp.sample.theme.indigo", "lwp.sample.theme.indigo.Main");
        install(theme);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The pager is looked up inside the condition because the banner widget may be added to
        // home only after the background load; the condition also waits until the adapter reports
        // 30 items and 3 page views exist.
        waitFor(() -> (pager = home.findViewById(R.id.widget_banner)) != null
                && pager.getAdapter().getCount() == 30 && pager.getChildCount() == 3);
        assertEquals(View.GONE, page(0).findViewById(R.id.iv_banner_download).getVisibility());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.iv_banner_download).getVisibility());
        // Drains every intent started during setup, so each tap below returns only the intent from
        // its own click.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        Intent next = tap(0);
        assertEquals(ThemeListActivity.class.getName(), next.getComponent().getClassName());
        // The theme banner opens the theme list at index 3 given by its data.
        assertEquals(3, next.getIntExtra("index", -1));
        next = tap(1);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/files/game.html"), next.getStringExtra("url"));
        // The third banner opens the theme package installed at the start, found through its
        // launcher activity.
        assertEquals(theme, tap(2).getComponent());
    }

    private View page(int position) {
        return pager.getChildAt(position);
    }

    /**
     * Selects the page without smooth scrolling, runs the main looper so the page is laid out,
     * clicks its banner image and returns the intent the click started, or null if it started
     * none.
     */
    private Intent tap(int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(position).findViewById(R.id.iv_widget_banner).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a package with one activity and a MAIN/LAUNCHER filter, so the package manager can
     * resolve a launch intent for it.
     */
    private void install(ComponentName cn) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = cn.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cn.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s in all, running the main looper after each sleep
     * so posted results are delivered; it fails if the condition is still false at the end.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
