/*
 * Checks the search screen end to end. It covers the games row from the content server, the
 * recent-apps row and the ad slot. It also covers filtering installed apps by typed text,
 * launching a result, the web and store search buttons, and that a launched app leads the recent
 * row when the screen opens again. Two fake launcher apps are installed through the shadow package
 * manager, and HomeActivity is set up first so the assertions can reach its recent-app manager
 * through BpApplication. State from one step carries into the next, so the steps must run in this
 * order.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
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
public class SearchActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gamesRecentAppsAdFilterLaunchAndWebSearch() throws Exception {
        install(app, "com.example.camera", "Camera");
        install(app, "com.example.chrome", "Chrome");
        // The home activity is built only for its effects: the app manager's list reaches the two
        // installed apps, and the later recent-app check goes through it.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> AppConfig.getAppManager().getAllApps().size() == 2);
        // Drains every intent started during home setup, so each later getNextStartedActivity call
        // sees only what the search screen starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView games = search.findViewById(R.id.rv_game);
        // The child count is awaited too, so that getChildAt(0) below has a view.
        waitFor(() -> games.getAdapter().getItemCount() == 2 && games.getChildCount() == 2);
        assertEquals("Bubble Game", text(games.getChildAt(0), R.id.tv_game_name));
        // no recent app yet: the game and store entries only
        RecyclerView recent = search.findViewById(R.id.rv_app);
        // Read right after setup without waiting: these two entries are present before any app has
        // been launched.
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.frame_ad_container).getVisibility());
        assertEquals("Sample App", text(search.findViewById(R.id.frame_ad_container), R.id.native_ad_title));

        EditText box = search.findViewById(R.id.et_search);
        // Upper-case CAM still matches the label Camera while Chrome is left out, which gives the
        // single result asserted below.
        box.setText("CAM");
        idle();
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Typing swaps the panes: the results list becomes visible and the root view is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.root_view).getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), launch.getComponent());
        // The launch is also recorded as the newest recent app, and the reopened screen shows it
        // first.
        assertEquals("com.example.camera", BpApplication.getHomeActivity().getRecentAppManager().getRecentApps().get(0)._packageName);

        box.setText("weather");
        // No idle happens between setting the text and tapping, yet the query extra already holds
        // the new text.
        search.findViewById(R.id.iv_search).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("weather", web.getStringExtra("query"));
        search.findViewById(R.id.iv_search_store).performClick();
        assertEquals(ThemeListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // opened again: the recent app leads the row, and the games come again
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView recentAgain = again.findViewById(R.id.rv_app);
        // Three entries: the Camera app launched above ahead of the two entries seen before any
        // launch.
        assertEquals(3, recentAgain.getAdapter().getItemCount());
        assertEquals("Camera", text(recentAgain.getChildAt(0), R.id.tv_app_label));
        RecyclerView gamesAgain = again.findViewById(R.id.rv_game);
        waitFor(() -> gamesAgain.getAdapter().getItemCount() == 2);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Registers a fake app whose launcher activity is pkg + ".Main": it adds the package, that
     * activity, and a MAIN/LAUNCHER intent filter on it. The label is set on the application info
     * only.
     */
    static void install(Application app, String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as the feed test: up to 200 rounds of a 50 ms sleep and a main-looper idle,
     * then a final assertion with a message.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
