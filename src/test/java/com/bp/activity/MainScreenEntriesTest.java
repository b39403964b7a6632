/*
 * Drives ActMainActivity through its side entries against a local content server. The entries are
 * the version prompt, share, feedback, more apps, the exit recommendation shown on back, the rate
 * prompt on a later start, and the classify panel. Popups are found as the latest PopupWindow the
 * application created, and waitFor pumps the main looper while background loads finish.
 */
package com.bp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.host.ContentServerRule;
import com.bp.module.feedback.FeedBackActivity;
import com.bp.module.themestore.MoreAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The carousel screen's other entries (see WallpaperCarouselTest for the instrumented package;
 * System.currentTimeMillis there is the looper clock, which starts near 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bp.activity")
public class MainScreenEntriesTest {
    /**
     * Each test gets the local server, and the files written to its data directory are what the
     * activity loads.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void shareRateExitVersionFeedbackAndMoreReachTheirScreens() throws Exception {
        // Serves a version entry for this package with versionCode 999999, which the test expects
        // to bring up the update prompt.
        Files.write(new File(server.getDataDir(), "versions.json").toPath(),
                "[{\"pkgName\":\"live.wallpaper.t910000536\",\"versionCode\":999999,\"versionName\":\"9.0\"}]".getBytes("UTF-8"));
        ActMainActivity a = Robolectric.buildActivity(ActMainActivity.class, new Intent()).setup().get();
        // Waits until the newest popup is the update prompt, recognised by its tv_update view.
        waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.tv_update) != null);
        assertTrue(popup().isShowing());

        a.findViewById(R.id.share).performClick();
        // Share goes through a chooser whose wrapped ACTION_SEND carries a store link for this app
        // as text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("https://play.google.com/store/apps/details?id=live.wallpaper.t910000536&referrer="));

        a.findViewById(R.id.faq).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.getmore).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), more.getComponent().getClassName());
        // Because the default passed here is true, this passes only if the extra is present and
        // false.
        assertFalse(more.getBooleanExtra("fromLauncher", true));

        // Waits, through reflection, until the activity has filled these fields from its
        // background load before pressing back.
        waitFor(() -> ReflectionHelpers.getField(a, "recommendPreview") != null && ReflectionHelpers.getField(a, "recommendIcon") != null);
        a.onBackPressed();
        PopupWindow exit = popup();
        assertTrue(exit.isShowing());
        assertEquals("\ud83d\udd25\ud83d\udd25Forest Live Wallpaper", ((TextView) exit.getContentView().findViewById(R.id.tv_recomm_title)).getText().toString());
        exit.getContentView().findViewById(R.id.bt_recomm_download).performClick();
        String store = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(store, store.startsWith("https://play.google.com/store/apps/details?id=lwp.sample.forest&referrer="));
        // Back shows the exit recommendation instead of finishing the activity.
        assertFalse(a.isFinishing());

        // The rate prompt waits 3 days after its last dismissal (none yet: time 0) and skips the first start.
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        ActMainActivity second = Robolectric.buildActivity(ActMainActivity.class, new Intent()).setup().get();
        // The rate prompt is recognised by its tv_submit view.
        waitFor(() -> popup().getContentView().findViewById(R.id.tv_submit) != null);
        PopupWindow rate = popup();
        ImageView star5 = rate.getContentView().findViewById(R.id.star5);
        // Waits until the fifth star shows its yellow drawable before submitting.
        waitFor(() -> shadowOf(star5.getDrawable()).getCreatedFromResId() == R.drawable.star_yellow);
        rate.getContentView().findViewById(R.id.tv_submit).performClick();
        String rateStore = shadowOf(second).getNextStartedActivity().getDataString();
        assertTrue(rateStore, rateStore.startsWith("https://play.google.com/store/apps/details?id=live.wallpaper.t910000536"));
        // Submitting opens this app's store page and closes the prompt.
        assertFalse(rate.isShowing());
    }

    @Test
    public void luckyBoxShowsTheClassifyPanelWithTheServersListAndBackHidesIt() throws Exception {
        ActMainActivity a = Robolectric.buildActivity(ActMainActivity.class, new Intent()).setup().get();
        View panel = a.findViewById(R.id.rl_more);
        RecyclerView list = a.findViewById(R.id.classify_recycle);
        // The classify panel starts hidden.
        assertEquals(View.GONE, panel.getVisibility());

        a.findViewById(R.id.lucky_boxy).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel's list fills from the server, so the test waits for three items.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // With the panel open, back hides it instead of leaving the activity.
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());
    }

    /**
     * Returns the most recently created PopupWindow, which may already be dismissed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper a task at a time (background threads go on meanwhile) until the condition holds, ~10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 500 && !condition.getAsBoolean(); round++) {
            Thread.sleep(20);
            // Each round runs at most 100 queued tasks and stops early once the condition holds or
            // no task is scheduled. It then sleeps 20 ms so background threads can post more work,
            // and 500 rounds bound the wait.
            for (int i = 0; i < 100 && !condition.getAsBoolean() && !looper.getNextScheduledTaskTime().isZero(); i++) {
                looper.runOneTask();
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
