/*
 * Drives the pull-down feed screen against the content server rule and checks both what the feed
 * shows and where each row's tap leads. The single test builds the activity and waits for the list
 * to fill from the server. It then reads row text through the view holders, taps rows one by one
 * and inspects the intent each tap queued. The text and tap helpers rely on the feed and list
 * fields, so the test must assign both before calling them.
 */
package com.bp.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.activity.ActMainActivity;
import com.bp.host.ContentServerRule;
import com.bp.model.IconModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen qualifier lets all eight rows lay out together; the child-count wait and the
 * view-holder lookups in text and tap depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PullDownActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private PullDownActivity feed;
    private RecyclerView list;

    @Test
    public void dateFeedWithAdRowAndTapsRoutedByType() throws Exception {
        feed = Robolectric.buildActivity(PullDownActivity.class).setup().get();
        // The header is compared with today's date formatted in the default locale, so the check
        // could only fail if the day changed between the two formats.
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(new Date()),
                ((TextView) feed.findViewById(R.id.notify_tv_time)).getText().toString());
        list = feed.findViewById(R.id.notify_rv_content);
        // seven server items with the ad row after the fourth
        waitFor(() -> list.getAdapter().getItemCount() == 8 && list.getChildCount() == 8);
        assertEquals("Forest", text(0, R.id.tv_title));
        assertEquals("Live", text(0, R.id.tv_type));
        // Because of the ad row, server items after it sit one position higher: position 5 holds
        // the fifth item and position 6 the sixth.
        assertEquals("Sample App", text(4, R.id.native_ad_title));
        assertEquals("Theme", text(6, R.id.tv_type));

        Intent next = tap(0);
        assertEquals(ActMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lwp.sample.forest", next.getStringExtra("param_name"));
        assertTrue(next.getBooleanExtra("fromLauncher", false));
        assertEquals("lwp.sample.ocean", tap(5).getStringExtra("param_name"));
        next = tap(1);
        assertEquals(IconsActivity.class.getName(), next.getComponent().getClassName());
        IconModel icon = next.getParcelableExtra("iconModel");
        assertEquals("Golden Icons", icon.title);
        assertEquals(server.url("/files/icon_pack1.zip"), icon.resourcePath);
        next = tap(6);
        assertEquals(ThemeListActivity.class.getName(), next.getComponent().getClassName());
        // The index extra is 3 for the row at adapter position 6, so it is not the adapter
        // position.
        assertEquals(3, next.getIntExtra("index", -1));
        // This row opens a store page through ACTION_VIEW rather than an activity of the app, and
        // its referrer carries the pull-down source name.
        next = tap(3);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString().startsWith("https://play.google.com/store/apps/details?id=lwp.sample.rain&referrer="));
        assertTrue(next.getDataString().contains("lwp_launcher_pull_down"));
        next = tap(2);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/files/game.html"), next.getStringExtra("url"));
        // Row 7 carries the same game URL as row 2, yet it opens as a plain view intent instead of
        // GameActivity, so the route depends on more than the URL.
        next = tap(7);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(server.url("/files/game.html"), next.getDataString());
    }

    private String text(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row, then drains the main looper so the click's work runs, then pops the next
     * started intent. If the tap started nothing, that intent is null and the caller's first call
     * on it throws.
     */
    private Intent tap(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle();
        return shadowOf(feed).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 50 ms apart, about ten seconds in all. Each round sleeps so that
     * background loading can progress, then idles the main looper to deliver what it posted. The
     * final assert fails with a message if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
