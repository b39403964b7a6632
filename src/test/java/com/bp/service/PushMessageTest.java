/*
 * Robolectric tests that hand RemoteMessage objects straight to MyFirebaseMessagingService and
 * check what comes out: the notification it posts in the shadow NotificationManager, and the
 * activity a tap on it starts. To read a notification, its custom RemoteViews are inflated into a
 * throwaway FrameLayout. To tap it, its contentIntent is sent and the next activity recorded on
 * the application shadow is taken. The rules for skipping a push depend on the front activity, so
 * onTop fakes the running task list before those pushes arrive. The content server rule serves the
 * picture that a wallpaper push links to.
 */
package com.bp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.activity.ActMainActivity;
import com.bp.activity.ActSplashActivity;
import com.bp.activity.NotifyJumpActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.ThemeDetailActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Serves the local files that server.url points at, so the largeIconUrl in the first test
     * resolves to an image the service can fetch.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * JUnit makes a new test object for each test and Robolectric a new application for each test,
     * so notifications from one test never show in another.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void wallpaperPushBecomesNotificationWithPictureOpeningTheCarousel() throws Exception {
        // A data-only message. pkgName and resourceType decide where a tap leads, and largeIconUrl
        // names the picture to show.
        receive(new RemoteMessage.Builder("app@fcm").addData("pkgName", "lwp.sample.ocean")
                .addData("resourceType", "1").addData("resourceId", "3")
                .addData("title", "New wallpaper").addData("body", "Ocean waves")
                .addData("largeIconUrl", server.url("/files/wall_static.png")).build());
        // The notification is not there yet when receive returns, so the test waits for it. It
        // tries at most 200 rounds of 50 ms, about 10 seconds, and each round also runs whatever
        // was posted to the main looper.
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The service posts under id 0. The two later pushes rely on this, since each one replaces
        // the notification before it.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        View view = shown(notification);
        assertEquals("New wallpaper", ((TextView) view.findViewById(R.id.notification_tv_title)).getText().toString());
        assertEquals("Ocean waves", ((TextView) view.findViewById(R.id.notification_tv_content)).getText().toString());
        Bitmap picture = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.notification_icon)).getDrawable()).getBitmap();
        // The notification's picture arrives at 90 by 160 pixels.
        assertEquals(90, picture.getWidth());
        assertEquals(160, picture.getHeight());

        // resourceType 1 sends the tap to ActMainActivity, with pkgName passed on as param_name
        // and the fcm_wallpaper flag set.
        Intent page = tap(notification);
        assertEquals(ActMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("lwp.sample.ocean", page.getStringExtra("param_name"));
        assertTrue(page.getBooleanExtra("fcm_wallpaper", false));

        // Two pushes before a tap: the tap opens the later one.
        receive(new RemoteMessage.Builder("app@fcm").addData("pkgName", "lwp.sample.forest").addData("resourceType", "1").addData("title", "Forest").build());
        // Neither push has a largeIconUrl, and id 0 is read straight after with no wait, so each
        // must replace the notification at once.
        receive(new RemoteMessage.Builder("app@fcm").addData("pkgName", "lwp.sample.rain").addData("resourceType", "1").addData("title", "Rain").build());
        assertEquals("lwp.sample.rain", tap(shadowOf(manager).getNotification(0)).getStringExtra("param_name"));
    }

    @Test
    public void pushTappedInTheTrayOpensItsPageThroughHomeAndNotifyJump() {
        // A later launch (the first one opens the carousel): the tray's tap starts the launcher
        // screen with the message's data as extras.
        app.onCreate();
        // The extras play the part of the data a tray notification hands to the launch intent.
        // Here type 101 comes with a JSON content naming the package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("type", "101").putExtra("content", "{\"pkgName\":\"lwp.sample.forest\"}");
        ActSplashActivity splash = Robolectric.buildActivity(ActSplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // The splash screen passes the push extras on to HomeActivity.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Built with the intent the splash started, so HomeActivity sees the same extras and
        // forwards them to NotifyJumpActivity.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyJumpActivity.class.getName(), jump.getComponent().getClassName());

        NotifyJumpActivity jumpActivity = Robolectric.buildActivity(NotifyJumpActivity.class, jump).setup().get();
        Intent page = shadowOf(jumpActivity).getNextStartedActivity();
        // Traced: type 101 with content {"pkgName":"lwp.sample.forest"} opens ThemeDetailActivity
        // with a ThemeBean for that package and theme_type 3.
        assertEquals(ThemeDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("lwp.sample.forest", ((ThemeBean) page.getParcelableExtra("theme_info")).pkgName);
        assertEquals(3, page.getIntExtra("theme_type", 0));
        // The jump screen only relays: it finishes once the detail page is started.
        assertTrue(jumpActivity.isFinishing());
    }

    @Test
    public void skipRulesAndAPayloadWithoutPicture() throws Exception {
        // A wallpaper push is dropped while the carousel is in front, an icon push while the
        // theme list is.
        onTop(ActMainActivity.class);
        receive(new RemoteMessage.Builder("app@fcm").addData("resourceType", "1").addData("title", "W").build());
        onTop(ThemeListActivity.class);
        receive(new RemoteMessage.Builder("app@fcm").addData("resourceType", "2").addData("title", "I").build());
        ShadowLooper.idleMainLooper();
        // Neither push posted anything, though both carried a title.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A notification payload without an image (data without a title) shows at once, with the
        // notification's own title and body.
        onTop(HomeActivity.class);
        Bundle payload = new Bundle();
        // The gcm.n. keys fill the message's notification part. The data holds no title, so title
        // and body are taken from there.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Fresh icons");
        payload.putString("gcm.n.body", "Ten new packs");
        payload.putString("resourceType", "2");
        payload.putString("resourceId", "7");
        // Read with no wait, because a push with no picture is posted at once.
        receive(new RemoteMessage(payload));
        Notification notification = shadowOf(manager).getNotification(0);
        View view = shown(notification);
        assertEquals("Fresh icons", ((TextView) view.findViewById(R.id.notification_tv_title)).getText().toString());
        assertEquals("Ten new packs", ((TextView) view.findViewById(R.id.notification_tv_content)).getText().toString());
        Intent page = tap(notification);
        // resourceType 2 leads to ThemeListActivity with fcm_icon set. There is no pkgName, so
        // param_name stays absent.
        assertEquals(ThemeListActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("fcm_icon", false));
        assertNull(page.getStringExtra("param_name"));
    }

    private void receive(RemoteMessage message) {
        // Builds a new created service for each message and calls onMessageReceived directly,
        // without any Firebase delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private View shown(Notification notification) {
        // contentView is the notification's custom layout. Applying it to a parent inflates real
        // views whose texts and image can be read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private Intent tap(Notification notification) throws Exception {
        // Fires the PendingIntent. Idling the main looper lets any posted work run before the
        // started activity is read.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off the recorded queue, so each tap reads only
        // the activity started since the last one.
        return shadowOf(app).getNextStartedActivity();
    }

    private void onTop(Class<?> activity) {
        // Replaces the shadow ActivityManager's task list with this one task. Code that checks the
        // front activity through the running tasks then sees the given class on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
