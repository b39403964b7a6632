/*
 * Checks the notification bar service started by HomeActivity. With the app's notifications
 * allowed, setting up HomeActivity starts NotifyUiService. The test runs that service and checks
 * its foreground notification and channel. It then builds the notification's custom view and
 * clicks each button; every click opens HomeActivity with its own notify_click_type. Delivering
 * the emoji intent back to HomeActivity must open EmojiActivity. With notifications blocked, setup
 * starts no bar service.
 */
package com.bp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.bp.emoji.EmojiActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotifyBarTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeStartsTheBarWhoseButtonsOpenTheirPages() {
        // The app's notifications are allowed (Robolectric's default says blocked).
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The importance must be set before HomeActivity is built, because setup is when the
        // service start is decided.
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent start = startedBar();
        assertNotNull(start);

        NotifyUiService service = Robolectric.buildService(NotifyUiService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification bar = shadowOf(service).getLastForegroundNotification();
        assertEquals("10001", bar.getChannelId());
        // The channel's own importance is high, separate from the app-level importance set above.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("10001").getImportance());

        // Building the notification's RemoteViews gives real views, whose clicks fire the bar's
        // intents.
        View view = bar.contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.ll_action_icon, R.id.ll_action_wallpaper, R.id.ll_action_boost,
                R.id.ll_action_game, R.id.ll_action_emoji, R.id.ll_action_setting};
        int[] types = new int[buttons.length];
        Intent emoji = null;
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            // Runs the work the click posts, so the started activity is recorded before it is
            // read.
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
            types[i] = opened.getIntExtra("notify_click_type", 0);
            if (buttons[i] == R.id.ll_action_emoji) {
                emoji = opened;
            }
        }
        // The order follows the buttons array: icon 2, wallpaper 1, boost 5, game 4, emoji 3,
        // setting 6.
        assertArrayEquals(new int[]{2, 1, 5, 4, 3, 6}, types);

        // The emoji intent, type 3, is delivered to the existing HomeActivity as a new intent.
        home.newIntent(emoji);
        assertEquals(EmojiActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBarIsNotStartedWhileTheAppsNotificationsAreBlocked() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(startedBar());
    }

    /**
     * Scans every started service and returns the first one for NotifyUiService, or null if there
     * is none. Intents without a component are skipped so that getClassName is never called on
     * null.
     */
    private Intent startedBar() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && NotifyUiService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
