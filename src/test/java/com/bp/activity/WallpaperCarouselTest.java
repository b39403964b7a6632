/*
 * Tests the wallpaper carousel end to end against the local content server from the rule. Each
 * test opens the screen through launch() and then polls with waitFor, which runs the main looper
 * one task at a time while download and decode threads keep working. Several tests first rewrite
 * the server's wallpaper list with item() and writeList(), so that must happen before launch().
 * One test switches the "lwp.api.base" system property to reach the server or a dead port. The
 * static bitmap and service fields of WallpaperShadow are read and set to follow what was applied.
 */
package com.bp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.host.ContentServerRule;
import com.bp.host.WallpaperShadow;
import com.bp.model.WallpaperModel;
import com.bp.module.main.StaticWallpaperSetActivity;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.ConnectivityUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The wallpaper carousel (ActMainActivity): its list, paging, previews, downloads, unlocking and
 * applying. The engine's
 * native library is absent on the host: instrumenting the package lets Robolectric's no-op
 * System.loadLibrary stand for it (it also makes System.currentTimeMillis there the looper clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bp.activity", shadows = WallpaperShadow.class)
public class WallpaperCarouselTest {
    /**
     * Gives server.url() for building item links and getDataDir() for the files the server
     * returns; writeList() and the file copies below change what later launches receive.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void listsServerWallpapersPagesAndShowsPreview() throws Exception {
        ActMainActivity a = launch().get();
        // The list arrives asynchronously, so the test waits for the last package before checking
        // the full order.
        waitFor(() -> pkgs(a).contains("lwp.sample.rain"));
        assertEquals(List.of("lwp.sample.ocean", "lwp.sample.forest", "lwp.sample.rain"), pkgs(a));
        RecyclerView rv = a.findViewById(R.id.rv_banner);
        // Position 0 must have a laid-out card whose preview drawable has been set; the width
        // check then shows it was measured, not just created.
        waitFor(() -> rv.getLayoutManager().findViewByPosition(0) != null
                && ((ImageView) rv.getLayoutManager().findViewByPosition(0)).getDrawable() != null);
        assertTrue(rv.getLayoutManager().findViewByPosition(0).getWidth() > 0);
        // The first item offers apply directly, with no unlock step.
        assertEquals(View.VISIBLE, a.findViewById(R.id.aplay).getVisibility());

        // Index 1 counts as settled only once its live preview surface is shown; for this item the
        // unlock button replaces the apply button.
        swipe(rv, -1);
        waitFor(() -> a.currentIndex == 1 && a.findViewById(R.id.frame_surfaceview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.fl_loading).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_unlock).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.aplay).getVisibility());

        swipe(rv, -1);
        waitFor(() -> a.currentIndex == 2);
        assertEquals("lwp.sample.rain", a.getCurrentWallpaper().pkgName);

        // The broadcast is delivered by idling the looper; an event carrying only a code and no
        // path must leave the current item unchanged.
        a.sendBroadcast(new Intent("load_sence").putExtra("code", 101)); // no path
        ShadowLooper.idleMainLooper();
        assertEquals("lwp.sample.rain", a.getCurrentWallpaper().pkgName);
    }

    @Test
    public void serverDownShowsBundledListThenTheCachedOne() throws Exception {
        // Kept so the live server can be restored for the second launch.
        String up = System.getProperty("lwp.api.base");
        String down;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests to this base fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + s.getLocalPort();
        }
        System.setProperty("lwp.api.base", down);
        // With no server the screen falls back to the bundled list, which ends with the night
        // sample instead of rain.
        ActMainActivity bundled = launch().get();
        waitFor(() -> pkgs(bundled).size() == 3);
        assertEquals(List.of("lwp.sample.ocean", "lwp.sample.forest", "lwp.sample.night"), pkgs(bundled));

        // This online launch has to come before the next offline one, because it is what stores
        // the server list that the third launch reads.
        System.setProperty("lwp.api.base", up);
        ActMainActivity online = launch().get();
        waitFor(() -> pkgs(online).contains("lwp.sample.rain"));

        System.setProperty("lwp.api.base", down);
        // Offline again, the screen now shows the stored server list rather than the bundled one.
        ActMainActivity cached = launch().get();
        waitFor(() -> pkgs(cached).contains("lwp.sample.rain"));
        assertEquals(List.of("lwp.sample.ocean", "lwp.sample.forest", "lwp.sample.rain"), pkgs(cached));
    }

    @Test
    public void liveZipAndVideoAreDownloadedWithProgressAndAFailureIsRetried() throws Exception {
        // The live zip is served under a new name, so its download and unzip target start empty;
        // dl_video.mp4 is not copied yet, so the video download fails at first.
        File files = new File(server.getDataDir(), "files");
        Files.copy(new File(files, "live1.zip").toPath(), new File(files, "dl_live.zip").toPath());
        String live = server.url("/files/dl_live.zip");
        String video = server.url("/files/dl_video.mp4");
        // Item 7 is passed wallpaper type 1 with a zip resource and item 8 type 3 with an mp4,
        // both at level 0, so neither needs unlocking.
        writeList(item(7, "dl.live", "wall_live.png", "dl_live.zip", 1, 0) + "," + item(8, "dl.video", "wall_video.png", "dl_video.mp4", 3, 0));
        // Expected targets: the live zip unpacks into a directory named by the cache's hash of its
        // URL, and the video lands as wallpaper.mp4 in a directory named by its URL hash.
        String liveDir = BpApplication.cachePath + "/" + BpApplication.cache.hashKey(live);
        File videoFile = new File(AppUtils.getVideoDataPath() + "/" + BpApplication.cache.hashKey(video), "wallpaper.mp4");

        ActMainActivity a = launch().get();
        waitFor(() -> pkgs(a).contains("dl.live"));
        // The unzip runs off the main thread, so the file system is polled directly, up to 500 ×
        // 20 ms, without running the looper.
        for (int i = 0; i < 500 && !new File(liveDir, "lwp/lwp.xml").isFile(); i++) {
            Thread.sleep(20);
        }
        TextView progress = a.findViewById(R.id.proresstext);
        List<String> shown = new ArrayList<>();
        // Each poll records the progress text while the progress view is visible, so a value that
        // is shown only briefly is still caught.
        waitFor(() -> {
            if (a.findViewById(R.id.progress_display).getVisibility() == View.VISIBLE) {
                shown.add(progress.getText().toString());
            }
            return a.findViewById(R.id.frame_surfaceview).getVisibility() == View.VISIBLE;
        });
        assertTrue(shown.toString(), shown.contains("100%"));
        assertTrue(new File(liveDir, "wallpaper.lwp").isFile());
        // 2 is the status a finished download holds here; the video and the relaunch below are
        // checked against the same value.
        assertEquals(2, a.getCurrentWallpaper().task.status);

        RecyclerView rv = a.findViewById(R.id.rv_banner);
        swipe(rv, -1);
        // With the video missing on the server, the download fails and its status returns to 0.
        waitFor(() -> a.currentIndex == 1 && a.getCurrentWallpaper().task.status == 0);
        // After a short pause the status is still 0 and no file exists, so a failed download is
        // not retried on its own.
        Thread.sleep(300);
        assertEquals(0, a.getCurrentWallpaper().task.status);
        assertFalse(videoFile.exists());

        // Once the file exists, leaving the card and coming back starts the download again and it
        // completes.
        Files.copy(new File(files, "video1.mp4").toPath(), new File(files, "dl_video.mp4").toPath());
        swipe(rv, 1);
        waitFor(() -> a.currentIndex == 0);
        swipe(rv, -1);
        waitFor(() -> a.currentIndex == 1 && a.getCurrentWallpaper().task.status == 2);
        // The length checked is that of the copied fixture, showing the full file was written.
        assertEquals(32, videoFile.length());

        // A fresh screen finds every item already at status 2, so completed downloads are
        // recognised from disk without downloading again.
        ActMainActivity again = launch().get();
        waitFor(() -> pkgs(again).contains("dl.video"));
        for (WallpaperModel m : items(again)) {
            assertEquals(m.pkgName, 2, m.task.status);
        }
    }

    @Test
    public void rewardedVideoUnlocksForGoodAndVipItemOpensUnpaidBilling() throws Exception {
        // Forest is level 1 with a live zip and gold is level 2 with a static image; the first
        // shows the rewarded unlock button and the second the paid one.
        writeList(item(2, "lwp.sample.forest", "wall_live.png", "live1.zip", 1, 1) + "," + item(9, "lwp.sample.gold", "wall_static.png", null, 0, 2));
        ActMainActivity a = launch().get();
        waitFor(() -> pkgs(a).contains("lwp.sample.gold") && visible(a, R.id.btn_unlock));
        assertFalse(visible(a, R.id.aplay));

        // The rewarded unlock swaps the unlock button for the apply button.
        a.findViewById(R.id.btn_unlock).performClick();
        waitFor(() -> visible(a, R.id.aplay));
        assertFalse(visible(a, R.id.btn_unlock));

        // A new screen still shows forest as unlocked, so the unlock outlives the activity.
        ActivityController<ActMainActivity> screen = launch();
        ActMainActivity again = screen.get();
        waitFor(() -> pkgs(again).contains("lwp.sample.gold") && visible(again, R.id.frame_surfaceview));
        assertTrue(visible(again, R.id.aplay));
        assertFalse(visible(again, R.id.btn_unlock));

        swipe(again.findViewById(R.id.rv_banner), -1);
        waitFor(() -> again.currentIndex == 1 && visible(again, R.id.btn_vip_unlock));
        again.findViewById(R.id.btn_vip_unlock).performClick();
        // Tapping the paid unlock only starts the billing screen; it is built separately from the
        // recorded intent.
        Intent billing = shadowOf(again).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());

        BillingActivity pay = Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
        // The year, month and member blocks all show once prices have loaded, and the year price
        // starts with a dollar sign.
        waitFor(() -> visible(pay, R.id.rl_year) && visible(pay, R.id.ll_month) && visible(pay, R.id.ll_member));
        assertTrue(((TextView) pay.findViewById(R.id.tv_year)).getText().toString().startsWith("$"));
        // The toast count is taken before Continue so that the test can prove exactly one toast,
        // the canceled purchase, followed.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> "user canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the flow started: no error toast first
        assertFalse(ConnectivityUtils.isVip());
        assertFalse(visible(pay, R.id.tv_is_member));

        pay.finish();
        // Pausing and resuming the carousel makes it check the unlock state again; with no
        // purchase the paid item stays locked.
        screen.pause().resume();
        assertTrue(visible(again, R.id.btn_vip_unlock));
        assertFalse(visible(again, R.id.aplay));
    }

    @Test
    public void staticGoesToSetScreenAndLiveItemsToTheChooserOfAlternatingServices() throws Exception {
        // One item of each kind, static, live zip and video, all at level 0.
        writeList(item(1, "lwp.sample.ocean", "wall_static.png", null, 0, 0) + "," + item(2, "lwp.sample.forest", "wall_live.png", "live1.zip", 1, 0)
                + "," + item(3, "lwp.sample.rain", "wall_video.png", "video1.mp4", 3, 0));
        Context app = RuntimeEnvironment.getApplication();
        // Cleared so the asserts below see only what this test applies.
        WallpaperShadow.bitmap = null;
        WallpaperShadow.service = null;
        // Another launcher is the home app: the theme detail is offered only then.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // A MAIN/HOME/DEFAULT filter at priority 100 makes the added activity a home candidate for
        // the package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        ActMainActivity a = launch().get();
        waitFor(() -> pkgs(a).contains("lwp.sample.rain") && visible(a, R.id.aplay));

        a.findViewById(R.id.aplay).performClick();
        // A static item goes to the set screen with request code 100, not to the live wallpaper
        // chooser.
        ShadowActivity.IntentForResult set = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StaticWallpaperSetActivity.class.getName(), set.intent.getComponent().getClassName());
        assertEquals(100, set.requestCode);
        ActivityController<StaticWallpaperSetActivity> setScreen = Robolectric.buildActivity(StaticWallpaperSetActivity.class, set.intent).setup();
        // Apply on the set screen hands a bitmap to the shadowed wallpaper manager and finishes
        // with RESULT_OK.
        setScreen.get().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> setScreen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setScreen.get()).getResultCode());
        assertNotNull(WallpaperShadow.bitmap);
        // Delivering that result back to the carousel is what leads to the theme detail and the
        // success toast.
        shadowOf(a).receiveResult(set.intent, Activity.RESULT_OK, new Intent());
        assertThemeDetailOpens(a);

        swipe(a.findViewById(R.id.rv_banner), -1);
        waitFor(() -> a.currentIndex == 1 && visible(a, R.id.frame_surfaceview) && visible(a, R.id.aplay));
        // The live item's unpacked directory is the path the settings must point at.
        String liveDir = a.getCurrentWallpaper().task.getTargetPath();
        Intent chooser = apply(a, "com.bp.wallpaper.LivewWallpaperService");
        // Before the chooser returns, the directory is stored under the preview flag (true).
        assertEquals(liveDir, SettingsProvider.getInstance(app).getResDirPath(true));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // After RESULT_OK the same directory is also stored under the non-preview flag, and
        // preview mode is off.
        assertEquals(liveDir, SettingsProvider.getInstance(app).getResDirPath(false));
        assertFalse(SettingsProvider.getInstance(app).isPreview());
        assertThemeDetailOpens(a);
        // With the first service reported as the current live wallpaper, the next apply targets
        // the other service class.
        WallpaperShadow.service = new ComponentName(app, "com.bp.wallpaper.LivewWallpaperService");
        apply(a, "com.bp.wallpaper.LivewWallpaperService1");

        swipe(a.findViewById(R.id.rv_banner), -1);
        // The video item can be applied only once its task reports hasReady().
        waitFor(() -> a.currentIndex == 2 && a.getCurrentWallpaper().hasReady());
        apply(a, "com.bp.service.VideoWallpaperService");
        // For video the stored preview path is a file, not a directory.
        assertTrue(new File(SettingsProvider.getInstance(app).getResDirPath(true)).isFile());
    }


    /**
     * Clicks apply, then checks that the live wallpaper chooser was started with request code 10
     * and names the given service class; the intent is returned so the caller can deliver a result
     * for it.
     */
    private static Intent apply(ActMainActivity a, String service) {
        a.findViewById(R.id.aplay).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(10, chooser.requestCode);
        ComponentName component = chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(service, component.getClassName());
        return chooser.intent;
    }

    /**
     * Keeps taking started activities while running the looper until the theme detail appears,
     * skipping any others, then checks its extras and that the success toast is the latest.
     */
    private static void assertThemeDetailOpens(ActMainActivity a) throws InterruptedException {
        Intent[] detail = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && new ComponentName(a, ThemeDetailActivity.class).equals(next.getComponent())) {
                detail[0] = next;
            }
            return detail[0] != null;
        });
        assertNotNull(detail[0].getParcelableExtra("theme_info"));
        assertEquals(1, detail[0].getIntExtra("theme_type", 0));
        assertEquals(a.getString(R.string.hint_set_wallpaper_success), ShadowToast.getTextOfLatestToast());
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds one list entry as JSON text; a null res leaves out resPath and moviePath, otherwise
     * both get the same URL. For example, item(9, "p", "g.png", null, 0, 2) gives
     * {"id":9,"pkgName":"p","guidePath":"<server>/files/g.png","wallpaperType":0,"level":2}.
     */
    private String item(int id, String pkg, String guide, String res, int type, int level) {
        String json = "{\"id\":" + id + ",\"pkgName\":\"" + pkg + "\",\"guidePath\":\"" + server.url("/files/" + guide)
                + "\",\"wallpaperType\":" + type + ",\"level\":" + level;
        if (res != null) {
            json += ",\"resPath\":\"" + server.url("/files/" + res) + "\",\"moviePath\":\"" + server.url("/files/" + res) + "\"";
        }
        return json + "}";
    }

    /**
     * Joins the given entries into a JSON array and writes it as the server's wallpapers.json,
     * replacing the previous list.
     */
    private void writeList(String items) throws Exception {
        Files.write(new File(server.getDataDir(), "wallpapers.json").toPath(), ("[" + items + "]").getBytes("UTF-8"));
    }

    /** Opens the carousel as a returning user (the first start's half-card scroll hint is not played). */
    private static ActivityController<ActMainActivity> launch() {
        // The flag is written before the activity is created, because setup() runs create through
        // resume at once.
        CachePreferences.putBoolean(RuntimeEnvironment.getApplication(), "wallpaper_first_start", false);
        return Robolectric.buildActivity(ActMainActivity.class, new Intent()).setup();
    }

    /** The carousel's items, in order. */
    @SuppressWarnings("unchecked")
    private static List<WallpaperModel> items(ActMainActivity a) {
        // Reads the activity's private list by reflection and copies it, so the caller gets a
        // snapshot rather than the live list.
        return new ArrayList<>((List<WallpaperModel>) ReflectionHelpers.getField(a, "wallpapers"));
    }

    private static List<String> pkgs(ActMainActivity a) {
        List<String> out = new ArrayList<>();
        for (WallpaperModel m : items(a)) {
            out.add(m.pkgName);
        }
        return out;
    }

    /** A finger drag across the carousel: -1 to the next card, 1 to the previous one. */
    private static void swipe(RecyclerView rv, int direction) throws InterruptedException {
        // The drag goes from the centre through 10 moves of 6 px each, every 10 ms, to 60 px with
        // the up at 110 ms; direction -1 moves the finger left, towards the next card.
        long down = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        float y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * 6, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + direction * 60, y, 0));
        // Waits for the snap scroll to settle before the caller checks the new index.
        waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper a task at a time (background threads go on meanwhile) until the condition holds, ~10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each round sleeps 20 ms so background threads can post work, and at most 500 rounds are
        // run.
        for (int round = 0; round < 500 && !condition.getAsBoolean(); round++) {
            Thread.sleep(20);
            // A zero next-task time means nothing is queued on the main looper, so the inner loop
            // stops early instead of spinning; it also stops after 100 tasks or as soon as the
            // condition holds.
            for (int i = 0; i < 100 && !condition.getAsBoolean() && !looper.getNextScheduledTaskTime().isZero(); i++) {
                looper.runOneTask();
            }
        }
        // The condition is checked one last time, so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
