/*
 * Tests the icon pack list, a ThemeListActivity showing a single "Icons" tab, under wifi, mobile
 * data and no network, with ContentServerRule serving the packs. Each test sets the network first,
 * builds the activity and polls the list's adapter until the expected rows load. assertBadges
 * reads a row's ad and VIP badges. setNetwork and waitFor are static and also used by the other
 * store tests. setNetwork sets the shadow connectivity manager's active network. waitFor
 * alternates real sleeps with advancing the main looper, so both background threads and posted
 * callbacks get time to finish.
 */
package com.bp.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bp.activity.BillingActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.IconsActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.model.IconModel;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import live.wallpaper.t910000536.R;

/**
 * The tall screen lets all five rows be laid out at once, so getChildAt can reach each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class IconStoreTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void iconPacksFromBundleAndServerWithBadgesAndTapsOpenTheirScreens() throws Exception {
        // The network is set before the activity is built, since the list decides what to load
        // when it starts.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<ThemeListActivity> controller = Robolectric.buildActivity(ThemeListActivity.class).setup();
        ThemeListActivity activity = controller.get();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.res_tabs)).getTabCount());
        assertEquals("Icons", ((TextView) activity.findViewById(R.id.reslist_tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // bundled "Default Icons" + the server's gold (free), ruby (ad unlock), teal (VIP), ad row at 2
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        assertBadges(list.getChildAt(0), false, false);
        assertBadges(list.getChildAt(1), false, false);
        assertNotNull(list.getChildAt(2).findViewById(R.id.rl_native_ad_container));
        // The ruby pack shows only the ad badge and the teal pack only the VIP badge.
        assertBadges(list.getChildAt(3), true, false);
        assertBadges(list.getChildAt(4), false, true);

        // Tapping the ad-unlock pack opens IconsActivity with the pack's IconModel as the
        // "iconModel" extra.
        list.getChildAt(3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ruby_1002", next.<IconModel>getParcelableExtra("iconModel").getSeriesName());

        // Tapping the VIP pack goes to billing instead of the pack screen.
        list.getChildAt(4).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and resuming, as on returning from billing, lets the list redraw; with no
        // purchase made, the VIP badge stays.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertBadges(list.getChildAt(4), false, true);
    }

    @Test
    public void mobileDataUpdatesOnlyAfterTheUserAgrees() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // On mobile data a confirmation dialog appears before any server download.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // bundled pack + ad row only, until the user agrees
        assertEquals(2, list.getAdapter().getItemCount());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void openedOfflineCanPullToRefreshOnceThePacksLoad() throws Exception {
        // -1 leaves no active network, so the screen opens offline.
        setNetwork(-1);
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the bundled pack and the ad row
        SwipeToLoadLayout swipe = activity.findViewById(R.id.swipeToLoadLayout);
        long now = SystemClock.uptimeMillis();
        // A synthetic drag: down at y 10, moves to 400 and then 900 over 150 ms, then up at 900, a
        // long downward pull the layout takes as pull-to-refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        // Still offline, so the refresh must end on its own and leave the two offline rows.
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 2);
    }

    private static void assertBadges(View row, boolean ad, boolean vip) {
        // A badge counts as shown only when VISIBLE; INVISIBLE and GONE both count as hidden.
        assertEquals(ad, row.findViewById(R.id.iv_icon_ad).getVisibility() == View.VISIBLE);
        assertEquals(vip, row.findViewById(R.id.ll_vip_unlock).getVisibility() == View.VISIBLE);
    }

    /** type: ConnectivityManager.TYPE_*, or -1 for no network. */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; otherwise a connected, available
        // NetworkInfo of the given type is reported.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus 50 ms of main-looper time, about 10 s of wall
        // time; the condition is checked before each round, so one already true returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more after the loop, so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
