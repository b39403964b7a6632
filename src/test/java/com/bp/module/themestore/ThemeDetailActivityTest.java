/*
 * Opens ThemeDetailActivity with a ThemeBean and a theme_type through open(), and checks the
 * shared result with assertShown: the preview pages, three recommendations and the correct button.
 * Each test then exercises one path: apply for this app's theme, opening the store for another
 * theme, an interstitial before closing for type 2, and a single-top re-entry that adds an
 * "others" fragment. A bean with screenshots carries its own preview URLs, while a bean with zero
 * screenshots has only a package name and relies on a fetched detail.
 */
package com.bp.module.themestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.LoadActivity;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.adapter.ThemeListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {
    /**
     * The same package as the app's R class, so a bean with this name counts as the app's own
     * theme.
     */
    private static final String OWN = "live.wallpaper.t910000536";

    @Rule
    public ContentServerRule server = new ContentServerRule();
    /**
     * Kept so that a test can later pause, stop and destroy the activity, or deliver a new intent
     * to it.
     */
    private ActivityController<ThemeDetailActivity> controller;

    /** Type 1 (after a wallpaper is applied): this app's theme is applied in place. */
    @Test
    public void ownThemeApplies() throws Exception {
        ThemeDetailActivity activity = open(bean(OWN, 3), 1);
        assertShown(activity, 3, true);
        activity.findViewById(R.id.bt_wallpaper_apply).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.hint_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
        // Any matching broadcast passes, since others may be sent around the icon change.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action_icon_change".equals(i.getAction())));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasWallpaper", false));
        controller.pause().stop().destroy();
    }

    /** Type 4 (launcher feed) gives only the package: the detail comes from the server; Download opens the store. */
    @Test
    public void otherThemeLoadsDetailAndOpensStore() throws Exception {
        ThemeDetailActivity activity = open(bean("lwp.sample.theme.pink", 0), 4);
        // The bean has no screenshots, so the 2 preview pages must come from the server's detail.
        // A non-own theme shows download instead of apply.
        assertShown(activity, 2, false);
        // The recommended themes are the others, not this one.
        List<String> recommended = new ArrayList<>();
        for (ThemeBean theme : ((ThemeListAdapter) ((RecyclerView) activity.findViewById(R.id.rl_more)).getAdapter()).getData()) {
            recommended.add(theme.pkgName);
        }
        // The server's order is kept and the pink theme is excluded.
        assertEquals(Arrays.asList(OWN, "lwp.sample.theme.indigo", "lwp.sample.theme.teal"), recommended);
        activity.findViewById(R.id.ll_download).performClick();
        ShadowLooper.idleMainLooper(); // lets the click debouncer take taps again
        // The store intent is looked up on the application's record of started activities.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        String url = next.getDataString();
        assertTrue(url, url.contains("id=lwp.sample.theme.pink") && url.contains("lwp_theme_detail_apply"));
    }

    /** Type 3 (push) with this app's package only: the detail comes through ThemeRepository. */
    @Test
    public void ownPackageOnlyLoadsThroughRepository() throws Exception {
        // The bean has only the package. The 3 preview pages and the apply button must appear once
        // the detail is loaded.
        ThemeDetailActivity activity = open(bean(OWN, 0), 3);
        assertShown(activity, 3, true);
    }

    /** Type 2 (more list): back shows the interstitial, whose closing ends the screen. */
    @Test
    public void moreListThemeShowsInterstitialOnBack() throws Exception {
        ThemeDetailActivity activity = open(bean("lwp.sample.theme.teal", 2), 2);
        assertShown(activity, 2, false);
        // The "more" link is hidden for type 2.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more).getVisibility());
        activity.onBackPressed();
        // Back does not finish the screen at once. It finishes only after the interstitial closes,
        // which waitFor waits for.
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);
    }

    /** A recommended theme tapped on this app's own theme page opens over it (the screen is single-top); back returns. */
    @Test
    public void recommendedThemeOpensOverOwnThemeAndBackReturns() throws Exception {
        ThemeDetailActivity activity = open(bean(OWN, 3), 1);
        assertShown(activity, 3, true);
        RecyclerView recommended = activity.findViewById(R.id.rl_more);
        recommended.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The launch mode read from the manifest is single-top, so the screen receives the intent
        // again instead of opening a new instance. controller.newIntent reproduces that.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                activity.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
        controller.newIntent(next);
        Fragment others = activity.getSupportFragmentManager().findFragmentByTag("others");
        // Recommendation 0 on this app's page is the indigo theme. It is carried in the arguments
        // of the fragment tagged "others".
        assertEquals("lwp.sample.theme.indigo", ((ThemeBean) others.getArguments().getParcelable("theme_info")).pkgName);
        activity.onBackPressed();
        // Runs the pending fragment transaction started by back before the fragment lookup.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("others"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Stores the controller in the field so that a test can act on the activity's lifecycle
     * afterwards.
     */
    private ThemeDetailActivity open(ThemeBean bean, int type) {
        Intent intent = new Intent().putExtra("theme_info", bean).putExtra("theme_type", type);
        controller = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * shots picks the first N of three server URLs. For example, 2 gives theme1 and theme2.
     * subList is a view over a fixed-size list, so it is copied into a new ArrayList. A shots
     * value of 0 sets neither the title nor the previews.
     */
    private ThemeBean bean(String pkg, int shots) {
        ThemeBean bean = new ThemeBean();
        bean.pkgName = pkg;
        if (shots > 0) {
            bean.title = pkg;
            bean.previewList = new ArrayList<>(Arrays.asList(server.url("/files/theme1.png"),
                    server.url("/files/theme2.png"), server.url("/files/theme3.png")).subList(0, shots));
        }
        return bean;
    }

    /** The screenshots are loaded into the preview pages, the recommended themes are listed, the right button shows. */
    private static void assertShown(ThemeDetailActivity activity, int shots, boolean apply) throws InterruptedException {
        RecyclerView recommended = activity.findViewById(R.id.rl_more);
        // The preview pages appear once the detail has come, which may be after this starts.
        waitFor(() -> {
            ViewGroup pages = activity.findViewById(R.id.image_container);
            // The container may be missing before the detail arrives. Only the last page's image
            // is checked; with 3 shots that is the page at index 2.
            return pages != null && pages.getChildCount() == shots
                    && ((ImageView) ((ViewGroup) pages.getChildAt(shots - 1)).getChildAt(0)).getDrawable() != null
                    && recommended.getAdapter().getItemCount() == 3;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_recommend).getVisibility());
        // Exactly one of apply and download is visible: apply when apply is true, download
        // otherwise.
        assertEquals(apply, activity.findViewById(R.id.bt_wallpaper_apply).getVisibility() == View.VISIBLE);
        assertEquals(!apply, activity.findViewById(R.id.ll_download).getVisibility() == View.VISIBLE);
    }

    /**
     * Up to 200 rounds of a 50 ms sleep plus a 50 ms looper advance, then a final check that fails
     * with a message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
