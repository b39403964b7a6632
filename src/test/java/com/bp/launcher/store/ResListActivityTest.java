/*
 * Tests the resource store screen, ResListActivity, with wallpaper and theme tabs, plus the
 * wallpaper category screen, against ContentServerRule's data. Pages are found through page: a
 * fragment is chosen by its "tab_id" argument, or the category fragment is taken. titles lists the
 * res_title text of each grid row that is laid out. The tests cover loading, and pull-to-refresh
 * after the served data changes. They also cover what taps start and reactions to
 * CONNECTIVITY_ACTION broadcasts sent after setNetwork. Last, refresh must end on a server error
 * code, an unparsable response, or no network. addWallpaperOnServer and assertRefreshEnds change
 * the served resources.json or the API base property during a test.
 */
package com.bp.launcher.store;

import static com.bp.launcher.store.IconStoreTest.setNetwork;
import static com.bp.launcher.store.IconStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.LuckyBoxActivity;
import com.bp.launcher.activity.ResListActivity;
import com.bp.launcher.activity.WallPaperCategoryActivity;
import com.bp.launcher.fragment.WallpaperCategoryFragment;
import com.bp.model.WallpaperType;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import live.wallpaper.t910000536.R;

/**
 * The tall screen lets each grid lay out all its rows, which titles relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ResListActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void tabsCategoriesRefreshAndWhatEachTapOpens() throws Exception {
        ResListActivity activity = Robolectric.buildActivity(ResListActivity.class).setup().get();
        View walls = page(activity, 0);
        RecyclerView strip = walls.findViewById(R.id.rv_wallpaper_tabs);
        // The two served wallpapers load, and the category strip above them shows three children.
        waitFor(() -> titles(walls).equals(Arrays.asList("Ocean", "Forest")) && strip.getChildCount() == 3);
        assertEquals(View.VISIBLE, walls.findViewById(R.id.ll_category).getVisibility());

        addWallpaperOnServer("Desert");
        SwipeToLoadLayout swipe = walls.findViewById(R.id.swipeToLoadLayout);
        // setRefreshing(true) starts a refresh directly; it must end with the new wallpaper
        // appended last.
        swipe.setRefreshing(true);
        waitFor(() -> !swipe.isRefreshing() && titles(walls).equals(Arrays.asList("Ocean", "Forest", "Desert")));

        TabLayout tabs = activity.findViewById(R.id.res_tabs);
        tabs.getTabAt(1).select();
        assertEquals("Themes", ((TextView) activity.findViewById(R.id.reslist_tv_title)).getText().toString());
        View themes = page(activity, 1);
        waitFor(() -> titles(themes).equals(Arrays.asList("Indigo", "Pink")));
        // Tapping a theme opens the store page for that theme's package.
        grid(themes).getChildAt(0).performClick();
        assertStorePage(activity, "lwp.sample.theme.indigo");
        // A long press is consumed, so no tap follows it when the finger lifts.
        assertTrue(grid(themes).getChildAt(1).performLongClick());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.reslist_iv_lucky_boxy).performClick();
        // The lucky box icon opens LuckyBoxActivity.
        assertEquals(LuckyBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The strip's first item is the Nature category; tapping it starts
        // WallPaperCategoryActivity with the WallpaperType in "param_name".
        strip.getChildAt(0).findViewById(R.id.rl_wallpapertype_item).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Nature", category.<WallpaperType>getParcelableExtra("param_name").name);
        // The captured intent is used to build the category activity, as the system would start
        // it.
        WallPaperCategoryActivity nature = Robolectric.buildActivity(WallPaperCategoryActivity.class, category).setup().get();
        assertEquals("Nature", ((TextView) nature.findViewById(R.id.reslist_tv_title)).getText().toString());
        View natureGrid = page(nature, -1);
        // The category grid shows only that category's one wallpaper.
        waitFor(() -> titles(natureGrid).equals(Arrays.asList("Ocean")));
        grid(natureGrid).getChildAt(0).performClick();
        assertStorePage(nature, "lwp.sample.ocean");
    }

    @Test
    public void openedOfflineShowsItAndLoadsWhenTheNetworkIsBack() throws Exception {
        setNetwork(-1);
        ResListActivity activity = Robolectric.buildActivity(ResListActivity.class).setup().get();
        View walls = page(activity, 0);
        TextView error = walls.findViewById(R.id.tv_home_error);
        // Opened offline, the page shows the network error text without making any request.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Network unavailable", error.getText().toString());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // setNetwork alone is not noticed; the connectivity broadcast is what makes the page
        // reload and hide the error.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> titles(walls).equals(Arrays.asList("Ocean", "Forest")));
        assertEquals(View.GONE, error.getVisibility());

        setNetwork(-1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network after a load keeps the loaded list and hides the progress bar.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.reslist_progressbar).getVisibility());
        assertEquals(Arrays.asList("Ocean", "Forest"), titles(walls));
    }

    @Test
    public void categoryKeepsItsGridWhenTheNetworkIsLost() throws Exception {
        View page = page(openNature(), -1);
        setNetwork(-1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The category page keeps its loaded grid when the connection drops.
        assertEquals(Arrays.asList("Ocean"), titles(page));
    }

    @Test
    public void recreatedScreenRefreshesThePagesItShows() throws Exception {
        ActivityController<ResListActivity> controller = Robolectric.buildActivity(ResListActivity.class).setup();
        waitFor(() -> titles(page(controller.get(), 0)).equals(Arrays.asList("Ocean", "Forest")));
        // recreate replaces the activity and its fragments, so the page is looked up again; the
        // rebuilt pages must still reload when the network returns.
        controller.recreate();
        View walls = page(controller.get(), 0);
        waitFor(() -> titles(walls).equals(Arrays.asList("Ocean", "Forest")));
        addWallpaperOnServer("Desert");
        setNetwork(-1);
        // Going offline and back online makes the rebuilt page reload and pick up the newly added
        // wallpaper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> titles(walls).equals(Arrays.asList("Ocean", "Forest", "Desert")));
    }

    @Test
    public void refreshEndsOnAnErrorCodeAFailedRequestOrOffline() throws Exception {
        ResListActivity activity = Robolectric.buildActivity(ResListActivity.class).setup().get();
        View walls = page(activity, 0);
        waitFor(() -> titles(walls).equals(Arrays.asList("Ocean", "Forest")));
        WallPaperCategoryActivity category = openNature();

        // The list screen and the category screen run the same three refresh checks, one after the
        // other.
        assertRefreshEnds(activity, walls);
        assertRefreshEnds(category, page(category, -1));
    }

    /** The "Nature" category screen, once its grid shows the server's one wallpaper. */
    private static WallPaperCategoryActivity openNature() throws Exception {
        WallpaperType nature = new WallpaperType();
        nature.name = "Nature";
        nature.code = 1;
        WallPaperCategoryActivity activity = Robolectric.buildActivity(WallPaperCategoryActivity.class,
                new Intent().putExtra("param_name", nature)).setup().get();
        View page = page(activity, -1);
        waitFor(() -> titles(page).equals(Arrays.asList("Ocean")));
        return activity;
    }

    /** Pull to refresh with the server answering an error code, then failing, then offline. */
    private void assertRefreshEnds(Activity activity, View page) throws Exception {
        SwipeToLoadLayout swipe = page.findViewById(R.id.swipeToLoadLayout);
        TextView error = page.findViewById(R.id.tv_home_error);
        View progress = activity.findViewById(R.id.reslist_progressbar);
        // Port 0 lets the OS pick a free port; this server answers every path with HTTP 200 and a
        // JSON body whose code field is 500.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] body = "{\"code\":500,\"message\":\"busy\",\"result\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        // API requests go to this second server until the finally block stops it and points the
        // property back at the rule's server, even when an assertion fails.
        System.setProperty("lwp.api.base", "http://127.0.0.1:" + other.getAddress().getPort());
        try {
            swipe.setRefreshing(true);
            waitFor(() -> !swipe.isRefreshing() && error.getVisibility() == View.VISIBLE);
            // The error code ends the refresh and shows the error_server text, with the progress
            // bar hidden.
            assertEquals(activity.getString(R.string.error_server), error.getText().toString());
            assertEquals(View.GONE, progress.getVisibility());
        } finally {
            other.stop(0);
            System.setProperty("lwp.api.base", server.url(""));
        }

        // "[" is not valid JSON, so parsing the response fails; the refresh must still end with
        // the error shown.
        Files.write(new File(server.getDataDir(), "resources.json").toPath(), "[".getBytes(StandardCharsets.UTF_8));
        swipe.setRefreshing(true);
        waitFor(() -> !swipe.isRefreshing() && error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());

        // Offline, the refresh ends after a single idle with the network error text and no
        // request.
        setNetwork(-1);
        swipe.setRefreshing(true);
        ShadowLooper.idleMainLooper();
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Network unavailable", error.getText().toString());
        // Wifi is restored so the next call to this method starts online.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** The page of tab 0 (wallpapers) or 1 (themes); -1: the category page. */
    private static View page(FragmentActivity activity, int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // For tabs 0 and up, the "tab_id" argument is tab + 1, so tab 0 matches tab_id 1;
            // fragments without arguments are skipped, and -1 takes the first
            // WallpaperCategoryFragment.
            if (tab < 0 ? f instanceof WallpaperCategoryFragment : f.getArguments() != null && f.getArguments().getInt("tab_id", -1) == tab + 1) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.swipe_target);
    }

    /**
     * Only rows laid out as children are listed, in screen order; rows scrolled out of view would
     * be missing.
     */
    private static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        RecyclerView grid = grid(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.res_title)).getText().toString());
        }
        return titles;
    }

    private static void assertStorePage(Activity activity, String pkg) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The data string is the failure message, so a mismatch shows the actual link; startsWith
        // accepts any extra query parameters.
        assertTrue(next.getDataString(), next.getDataString().startsWith("https://play.google.com/store/apps/details?id=" + pkg));
    }

    private void addWallpaperOnServer(String title) throws Exception {
        File file = new File(server.getDataDir(), "resources.json");
        JsonArray list = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        // A deep copy of the first entry keeps every other field of a served wallpaper and leaves
        // the original entry unchanged.
        JsonObject item = list.get(0).getAsJsonObject().deepCopy();
        item.addProperty("resourceId", 9);
        item.addProperty("typeId", 2);
        item.addProperty("pkgName", "lwp.sample.desert");
        item.addProperty("title", title);
        // Appended at the end, so the new title shows up last in the list.
        list.add(item);
        Files.write(file.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }
}
