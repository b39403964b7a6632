package com.bp.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bp.activity.ActMainActivity;
import com.bp.display.DefaultLayout;
import com.bp.emoji.EmojiActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.GameActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.widget.AppItemView;

import java.io.File;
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
        DefaultLayout.loadDefaultIconPack(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup dock = home.findViewById(R.id.dock);
        waitFor(() -> dock.getChildCount() == 5 && find(dock, "Phone") != null);

        String[] dockLabels = {"Home", "Chrome", "Search", "Apps", "Phone"};
        for (int i = 0; i < 5; i++) {
            assertEquals(dockLabels[i], ((TextView) dock.getChildAt(i).findViewById(R.id.home_item_label)).getText().toString());
        }
        // The icons are the themed ones AppListManager drew from the icon pack, not the system's.
        assertTrue(((ImageView) dock.getChildAt(1).findViewById(R.id.home_item_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(app.getFilesDir(), "icons/com.android.chrome.png").isFile());

        assertEquals(4, home.getWorkspace().getCurrentItem());
        swipeLeft(home.getWorkspace());
        assertEquals(5, home.getWorkspace().getCurrentItem());
        View notes = find(home.getWorkspace(), "Notes");
        assertTrue(((ImageView) notes.findViewById(R.id.home_item_icon)).getDrawable() instanceof BitmapDrawable);

        notes.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.getComponent());
        assertEquals("Notes", home.getRecentAppManager().getRecentApps().get(0).getLabel());

        notes.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertEquals("App info", menu.getMenu().getItem(0).getTitle().toString());
        assertEquals("Uninstall", menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());
    }

    @Test
    public void notificationExtrasOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("notify_click_type", 2).putExtra("iconId", 7)).setup();
        HomeActivity home = controller.get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("param_name", 0));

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

        controller.newIntent(new Intent().putExtra("notify_click_type", 5));
        idle(1);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.clean_wheel));
    }

    /** The cell of the item labelled so: the parent of its label, or an AppItemView. */
    static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof AppItemView && label.equals(((AppItemView) view).getLabel())) {
            return view;
        }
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
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            x -= pager.getWidth() * 0.1f;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** Installs a launchable app; category -1 leaves it undefined. */
    static void install(Application app, String pkg, String label, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.category = category;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff3366cc));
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
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met in time", met);
    }
}
