/*
 * Checks MoreAppActivity, which lists the themes from the server's themes.json in a three-column
 * grid, ten per page. addThemes grows the file before the activity is built. The test then checks
 * the first page and the column layout, loads a second page, gets the no-more-data toast on a
 * third load, and refreshes back to the first page. Finally, clicking an item must open
 * ThemeDetailActivity with the theme, a type of 2 and the fromLauncher flag passed on.
 */
package com.bp.module.themestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.host.ContentServerRule;
import com.bp.model.ThemeBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
public class MoreAppActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void gridPagesRefreshesAndOpensDetail() throws Exception {
        addThemes(9); // 12 themes besides this app's own: page 1 holds 10, page 2 holds 2
        ActivityController<MoreAppActivity> controller = Robolectric.buildActivity(MoreAppActivity.class,
                new Intent().putExtra("fromLauncher", true)).setup();
        MoreAppActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.swipe_target);
        SmartRefreshLayout refresh = activity.findViewById(R.id.swipeToLoadLayout);
        // The first page stops at 10 items even though 12 are available.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);

        View first = grid.getChildAt(0);
        assertEquals("Indigo", ((TextView) first.findViewById(R.id.res_title)).getText().toString());
        // Items 0 and 2 share a top edge and item 3 sits lower, which proves there are three
        // columns.
        assertEquals(first.getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > first.getTop());

        refresh.autoLoadMore();
        // Loading more appends the remaining 2 items. The state returning to None shows that
        // loading has ended.
        waitFor(() -> grid.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // Another load finds nothing new, shows the no_more_data toast and leaves the count at 12.
        waitFor(() -> activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast())
                && refresh.getState() == RefreshState.None);
        assertEquals(12, grid.getAdapter().getItemCount());

        refresh.autoRefresh();
        // A refresh replaces the list with page 1 only, so the count drops back from 12 to 10.
        waitFor(() -> grid.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None);

        // Item 1 of the refreshed grid is the pink theme. The detail screen receives theme_type 2
        // and the fromLauncher extra copied from the launching intent.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("theme_type", 0));
        assertEquals("lwp.sample.theme.pink", ((ThemeBean) next.getParcelableExtra("theme_info")).pkgName);
        assertTrue(next.getBooleanExtra("fromLauncher", false));
        controller.pause().stop().destroy();
    }

    /**
     * Appends count copies of the file's second theme, named lwp.sample.theme.extra0 to
     * extra(count-1), and rewrites the file before the activity makes its first request. deepCopy
     * matters: without it every entry would be the same object and all would end up with the last
     * name.
     */
    private void addThemes(int count) throws Exception {
        File file = new File(server.getDataDir(), "themes.json");
        JsonArray themes = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject copy = themes.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("pkgName", "lwp.sample.theme.extra" + i);
            themes.add(copy);
        }
        Files.write(file.toPath(), themes.toString().getBytes(StandardCharsets.UTF_8));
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
