/*
 * Drives the app drawer from start to finish. It installs eight labelled apps, opens the drawer
 * from the dock's Apps cell, and checks the section letters, the letter-bar jump, search and
 * launching from search. It then switches the drawer preferences to paged 2 x 2 and checks the
 * page split and the dot indicator in a new AllAppsActivity. The shared helpers come from
 * HomeActivityTest. labels flattens a view tree into sorted item labels, and selectedDot reports
 * which indicator dot is painted white.
 */
package com.bp.launcher;

import static com.bp.launcher.HomeActivityTest.find;
import static com.bp.launcher.HomeActivityTest.idle;
import static com.bp.launcher.HomeActivityTest.install;
import static com.bp.launcher.HomeActivityTest.swipeLeft;
import static com.bp.launcher.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.core.config.AppConfig;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.AllAppsActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.widget.AppDrawerController;
import com.bp.launcher.widget.AppDrawerGrid;
import com.bp.launcher.widget.AppItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A phone's screen: under Robolectric's default 470dp the app bar leaves the list no room.
@Config(qualifiers = "w360dp-h780dp")
public class AppDrawerTest {
    /**
     * Eight labels whose initials give seven sections, because Calendar and Chess share C. At 2 x
     * 2 apps a page they fill exactly two pages.
     */
    private static final String[] LABELS = {"Alarm", "Books", "Calendar", "Chess", "Docs", "Maps", "Notes", "Zoom"};

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void drawerListsAppsAtoZSearchesAndPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String label : LABELS) {
            // Category -1 leaves each app uncategorised. The package names are the lower-cased
            // labels, e.g. com.example.chess.
            install(app, "com.example." + label.toLowerCase(), label, -1);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls until the app manager lists all eight apps, so the drawer opens with the full set.
        waitFor(() -> AppConfig.getAppManager().getAllApps().size() == LABELS.length);
        find(home.findViewById(R.id.dock), "Apps").performClick();
        idle(1);
        AppDrawerController drawer = home.findViewById(R.id.home_drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        AppDrawerGrid grid = (AppDrawerGrid) drawer.getDrawer();
        // There is one key per initial letter, in order, and the two C apps share a single key.
        assertEquals(Arrays.asList("A", "B", "C", "D", "M", "N", "Z"), grid.listAdapter.getKeys());

        // The letter bar jumps to the Z section, which the list did not show.
        LinearLayoutManager rows = (LinearLayoutManager) grid.appList.getLayoutManager();
        // Position 6 is the Z section. No view at that position means it lies below the rows that
        // were laid out.
        assertNull(rows.findViewByPosition(6));
        // Takes the bar as 27 equal slots. 25.5/27 is the middle of slot 25 (counting from 0), the
        // slot the test expects to select Z.
        float y = grid.letterBar.getHeight() * 25.5f / 27;
        // A single ACTION_DOWN at x = 5 is enough to select a letter; no move or up event follows.
        grid.letterBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle(1);
        assertNotNull(find(rows.findViewByPosition(6), "Zoom"));

        EditText search = grid.findViewById(R.id.app_grid_search_et);
        RecyclerView results = grid.findViewById(R.id.app_grid_rv_search);
        // The upper-case input still finds Chess, the only label containing "ch" in any case, so
        // exactly one result is expected.
        search.setText("CH");
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Gives the results list a second to lay out its rows before find searches them.
        idle(1);
        find(results, "Chess").performClick();
        // Launching from search also puts Chess first among the recent apps and hides the drawer.
        assertEquals("com.example.chess", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("Chess", home.getRecentAppManager().getRecentApps().get(0).getLabel());
        assertEquals(View.GONE, drawer.getVisibility());

        // Paged mode: 2 x 2 apps a page, with a dot per page.
        app.getSharedPreferences("app", 0).edit().putString(app.getString(R.string.pref_key__drawer_style), "0")
                .putInt(app.getString(R.string.pref_key__drawer_columns), 2)
                .putInt(app.getString(R.string.pref_key__drawer_rows), 2).commit();
        // A new AllAppsActivity is built so that its drawer reads the paged settings when it is
        // created.
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        AppDrawerController paged = all.findViewById(R.id.appDrawerController);
        assertEquals(View.VISIBLE, paged.getVisibility());
        assertEquals(2, paged.page.getAdapter().getCount());
        // labels sorts its result, so this check holds whatever order the page lays out its cells
        // in. The four labels that come first alphabetically fill page 0.
        assertEquals(Arrays.asList("Alarm", "Books", "Calendar", "Chess"), labels(paged.page.pages.get(0)));
        // The dot indicator is taken to be the controller's second child.
        View dots = paged.getChildAt(1);
        assertEquals(0, selectedDot(dots));
        // One swipe moves exactly one page, and the white dot moves with it.
        swipeLeft(paged.page);
        assertEquals(1, paged.page.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        assertEquals(Arrays.asList("Docs", "Maps", "Notes", "Zoom"), labels(paged.page.pages.get(1)));
    }

    /**
     * Recurses through view groups and collects only AppItemView labels, skipping every other
     * leaf. Each level sorts its own list, so the result is always sorted.
     */
    private static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (view instanceof AppItemView) {
            labels.add(((AppItemView) view).getLabel());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels.addAll(labels(((ViewGroup) view).getChildAt(i)));
            }
        }
        Collections.sort(labels);
        return labels;
    }

    /** The dot drawn in white, the selected page's colour. */
    private static int selectedDot(View indicator) {
        // The Robolectric canvas records each circle drawn, together with its paint. The index of
        // a circle in draw order is read as its page number, so this relies on the dots being
        // drawn from first to last.
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnCircle(i).paint.getColor() == Color.WHITE) {
                return i;
            }
        }
        // Returns -1 when no white circle was drawn, which fails any assertion that expects a page
        // number.
        return -1;
    }
}
