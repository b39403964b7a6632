/*
 * Tests the home screen and holds the helpers that the other launcher tests import. Each test
 * registers fake apps or system state, builds HomeActivity and uses waitFor to poll until loading
 * has finished. It then drives the screen with clicks, long presses, swipes, touch gestures or new
 * intents, and checks the activities, popups or system calls that follow. find locates a labelled
 * cell by depth-first search and desktopPage reaches the fragment at workspace position 4.
 * swipeLeft fakes a drag, idle and waitFor advance the main looper, and install registers a
 * package with a launcher activity.
 */
package com.bp.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bp.activity.ActClassifyActivity;
import com.bp.activity.ActMainActivity;
import com.bp.display.DefaultLayout;
import com.bp.display.IconCache;
import com.bp.emoji.EmojiActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.AgreementActivity;
import com.bp.launcher.activity.EMOJListActivity;
import com.bp.launcher.activity.GameActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.PullDownActivity;
import com.bp.launcher.activity.ResListActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.widget.AppItemView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void appsOnWorkspaceAndDockLaunchAndOfferMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.android.chrome", "Chrome", -1);
        install(app, "com.android.dialer", "Phone", -1);
        install(app, "com.example.notes", "Notes", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        // Loads the bundled icon pack before home starts so that the dock icons can be drawn from
        // it.
        DefaultLayout.loadDefaultIconPack(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup dock = home.findViewById(R.id.dock);
        // The dock is ready once it holds five cells and the Phone cell is labelled. waitFor
        // allows about ten seconds for this.
        waitFor(() -> dock.getChildCount() == 5 && find(dock, "Phone") != null);

        // The dock order is fixed: Home, an app cell, Search, Apps and then the dialer.
        String[] dockLabels = {"Home", "Chrome", "Search", "Apps", "Phone"};
        for (int i = 0; i < 5; i++) {
            assertEquals(dockLabels[i], ((TextView) dock.getChildAt(i).findViewById(R.id.home_item_label)).getText().toString());
        }
        // The icons are the themed ones AppListManager drew from the icon pack, not the system's.
        assertTrue(((ImageView) dock.getChildAt(1).findViewById(R.id.home_item_icon)).getDrawable() instanceof BitmapDrawable);
        // The themed icon is also written to disk under files/icons, in a file named after the
        // package.
        assertTrue(new File(app.getFilesDir(), "icons/com.android.chrome.png").isFile());
        // The dialer is mapped to the pack's _6 icon, which the bundled pack holds: not blank.
        Bitmap phone = ((BitmapDrawable) ((ImageView) dock.getChildAt(4).findViewById(R.id.home_item_icon)).getDrawable()).getBitmap();
        // Full alpha at the centre pixel shows that the icon bitmap is drawn and not transparent.
        assertEquals(255, Color.alpha(phone.getPixel(phone.getWidth() / 2, phone.getHeight() / 2)));

        // The workspace opens on position 4, and one left swipe moves it to position 5.
        assertEquals(4, home.getWorkspace().getCurrentItem());
        swipeLeft(home.getWorkspace());
        assertEquals(5, home.getWorkspace().getCurrentItem());
        View notes = find(home.getWorkspace(), "Notes");
        assertTrue(((ImageView) notes.findViewById(R.id.home_item_icon)).getDrawable() instanceof BitmapDrawable);

        notes.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch targets the component that install registered, the package name plus ".Main".
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.getComponent());
        // Launching an app also puts it first in the recent apps list.
        assertEquals("Notes", home.getRecentAppManager().getRecentApps().get(0).getLabel());

        notes.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertEquals("App info", menu.getMenu().getItem(0).getTitle().toString());
        assertEquals("Uninstall", menu.getMenu().getItem(1).getTitle().toString());
        // Calls the menu's listener directly with item 0, which selects App info.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // App info opens the system's details screen, with the app addressed by a package: URI.
        assertEquals("package:com.example.notes", info.getDataString());
    }

    @Test
    public void notificationExtrasOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // notify_click_type selects the page to open. For type 2, iconId is passed on to
        // ThemeListActivity as param_name.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("notify_click_type", 2).putExtra("iconId", 7)).setup();
        HomeActivity home = controller.get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("param_name", 0));

        // Later intents reach the same activity through newIntent. Type 1 passes the wallpaper
        // package on as param_name and sets fromLauncher.
        controller.newIntent(new Intent().putExtra("notify_click_type", 1).putExtra("wallppaperPkgName", "lwp.sample.ocean"));
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lwp.sample.ocean", next.getStringExtra("param_name"));
        assertTrue(next.getBooleanExtra("fromLauncher", false));

        controller.newIntent(new Intent().putExtra("notify_click_type", 3));
        assertEquals(EmojiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(new Intent().putExtra("notify_click_type", 4));
        assertEquals(GameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(new Intent().putExtra("notify_click_type", 6));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Type 5 starts no activity. After a second it shows a popup that contains the clean
        // wheel.
        controller.newIntent(new Intent().putExtra("notify_click_type", 5));
        idle(1);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.clean_wheel));
    }

    @Test
    public void desktopPageZeroDrawsNineLabelledActionsThatDoWhatTheirNamesSay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera "0" reports a flash unit, so the Torch action has a camera it can switch through
        // CameraManager.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls until the Torch cell exists, then expects each of the nine labelled cells to have
        // an icon.
        waitFor(() -> find(desktopPage(home), "Torch") != null);
        for (String label : new String[]{"Home", "Music", "Volume", "Camera", "Rotation", "Wi-Fi", "Mobile data", "Voice", "Torch"}) {
            View cell = find(desktopPage(home), label);
            assertNotNull(label, cell);
            assertNotNull(label, ((ImageView) cell.findViewById(R.id.home_item_icon)).getDrawable());
        }

        find(desktopPage(home), "Camera").performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        find(desktopPage(home), "Wi-Fi").performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        find(desktopPage(home), "Torch").performClick();
        // Two clicks switch the torch on camera 0 on and then off.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        find(desktopPage(home), "Torch").performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void downwardSwipeOpensThePullDownFeedAndHomeHearsIconChangesAgainAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A 600-pixel downward drag, from y 100 to 700 with 10 pixels of sideways drift over 80
        // ms, sent through the activity.
        long time = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 100, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 205, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, 210, 700, 0));
        Intent pull = shadowOf(home).getNextStartedActivity();
        assertEquals(PullDownActivity.class.getName(), pull.getComponent().getClassName());

        // While the feed is open home does not reload on icon changes; once it closes, home does.
        IconCache.getInstance().put("com.example.notes", new ColorDrawable(0xff000000));
        // The feed is built from the very intent that home started.
        ActivityController<PullDownActivity> feed = Robolectric.buildActivity(PullDownActivity.class, pull).setup();
        app.sendBroadcast(new Intent("action_icon_change"));
        idle(1);
        assertNotNull(IconCache.getInstance().get("com.example.notes"));
        // Destroying the feed is the step after which home is expected to react to icon changes
        // again.
        feed.pause().stop().destroy();
        app.sendBroadcast(new Intent("action_icon_change"));
        idle(1);
        assertNull(IconCache.getInstance().get("com.example.notes"));
    }

    @Test
    public void longPressOnAnEmptyDesktopCellOpensTheStoresAndThePolicyPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup page = desktopPage(home);
        View empty = null;
        // Takes the first child whose class is exactly View as an empty cell. The loop assumes
        // such a child exists.
        for (int i = 0; empty == null; i++) {
            empty = page.getChildAt(i).getClass() == View.class ? page.getChildAt(i) : null;
        }
        String[] labels = {"Wallpapers", "Emoji store", "More wallpapers", "Privacy policy"};
        Class<?>[] screens = {ResListActivity.class, EMOJListActivity.class, ActClassifyActivity.class, AgreementActivity.class};
        // Long-presses again in each round because choosing an item closes the menu. Round i
        // checks and picks the item at index i.
        for (int i = 0; i < screens.length; i++) {
            assertTrue(empty.performLongClick());
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(labels[i], menu.getMenu().getItem(i).getTitle().toString());
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 3) {
                String url = next.getStringExtra("agreement_url");
                // The policy link must point at the content server's /files/policy.html. The page
                // is then fetched to confirm that it mentions the privacy policy.
                assertEquals(server.url("/files/policy.html"), url);
                try (InputStream in = new URL(url).openStream()) {
                    assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
                }
            }
        }
    }

    /** The grid of desktop page 0 (workspace page 4). */
    static ViewGroup desktopPage(HomeActivity home) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this fetches the page fragment at position 4.
        return (ViewGroup) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.workspace + ":4").getView();
    }

    /** The cell of the item labelled so: the parent of its label, or an AppItemView. */
    static View find(View view, String label) {
        // A matching TextView returns its parent, the whole cell, so clicks and child lookups act
        // on the cell.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof AppItemView && label.equals(((AppItemView) view).getLabel())) {
            return view;
        }
        // Searches depth first, and the first match in child order wins. Returns null when nothing
        // matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void swipeLeft(View pager) {
        long time = SystemClock.uptimeMillis();
        // Starts at 90% of the width and moves left by 10% of the width in each of 8 steps, ending
        // at 10%. On a 1000-pixel pager that is 900 to 100 over 90 ms, at half height.
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            x -= pager.getWidth() * 0.1f;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, x, y, 0));
        // One idle second lets the pager settle before the caller reads the current item.
        idle(1);
    }

    /** Installs a launchable app; category -1 leaves it undefined. */
    static void install(Application app, String pkg, String label, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel supplies the label without needing a resource. Each app also gets a
        // flat blue icon.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.category = category;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff3366cc));
        // The launcher activity is named package + ".Main". A MAIN/LAUNCHER filter lets queries
        // for launchable apps find it.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds and runs every task that
        // falls due in that span.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks once before waiting, so a condition that already holds costs nothing. Otherwise
        // it runs up to 200 rounds of a 50 ms real sleep plus 50 ms of looper time, about ten
        // seconds of each. The sleep gives other threads time to work, and the idle runs what they
        // posted.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            met = condition.getAsBoolean();
        }
        // Fails with this message if the condition is still false after the last round.
        assertTrue("condition not met in time", met);
    }
}
