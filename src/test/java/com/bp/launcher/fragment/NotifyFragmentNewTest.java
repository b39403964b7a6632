/*
 * Checks the feed page, workspace page 0 of the home screen. Separate tests cover the search
 * entry, the quick-app slots and their saved choices, and the weather card as the located city
 * changes. Others cover the memory and junk donuts, the server items and where they lead, and the
 * question asked before downloading over mobile data. Each test calls openFeed to build
 * HomeActivity, move to page 0, clear the starts and take the NotifyFragmentNew view as page;
 * text, list and tapItem all read from that view. Apps are faked through the shadow package
 * manager, and the weather test steers the server by rewriting location.json in the rule's data
 * directory.
 */
package com.bp.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.activity.ActMainActivity;
import com.bp.clean.junkclean.JunkCleanActivity;
import com.bp.emoji.EmojiDetailActivity;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.AppListActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.IconsActivity;
import com.bp.launcher.activity.SearchActivity;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.model.QuicAppModle;
import com.bp.util.CachePreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The feed page (workspace page 0 of the home screen) with the content server up. */
@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentNewTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private View page;

    /**
     * Starts are cleared only after switching to page 0, so intents sent while the page first
     * shows are dropped as well. The fragment loop keeps the last NotifyFragmentNew it finds.
     */
    private void openFeed() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getWorkspace().setCurrentItem(0, false);
        idle();
        shadowOf(home).clearNextStartedActivities();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotifyFragmentNew) {
                page = f.getView();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 200 rounds of a 50 ms sleep and a main-looper idle, about ten seconds, then an
     * assertion that uses the description as its failure message.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return page.findViewById(id);
    }

    /**
     * The item must already have a view holder at that position; otherwise the lookup returns null
     * and the click throws.
     */
    private void tapItem(int listId, int position) {
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void searchEntryOpensSearch() {
        openFeed();
        page.findViewById(R.id.rl_search).performClick();

        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs at xxhdpi, where the sixth slot's right edge must still lie within the row's width.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void freeQuickSlotPicksAnAppAndKeepsIt() throws Exception {
        installApp("com.example.notes", "Notes");
        openFeed();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        RecyclerView row = list(R.id.rv_app_quick);
        // Six slots at indices 0 to 5; the last one's right edge may not pass the row width, so
        // every slot fits.
        assertEquals(6, row.getAdapter().getItemCount());
        assertTrue(row.findViewHolderForAdapterPosition(5).itemView.getRight() <= row.getWidth());

        // Slot 2 is empty here: the tap opens AppListActivity for a result and passes the slot
        // index 2 as param_name.
        tapItem(R.id.rv_app_quick, 2);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.intent.getIntExtra("param_name", -1));

        AppListActivity picker = Robolectric.buildActivity(AppListActivity.class, pick.intent).setup().get();
        // Waits until a TextView reading Notes appears anywhere in the picker's window, then
        // clicks that label's parent, which is taken as the row.
        waitUntil("Notes listed", () -> findText(picker.getWindow().getDecorView(), "Notes") != null);
        ((View) findText(picker.getWindow().getDecorView(), "Notes").getParent()).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the home activity by hand with the original request
        // intent, and idling lets the slot redraw.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        View slot = list(R.id.rv_app_quick).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, slot.findViewById(R.id.iv_app_icon).getVisibility());
        // The choice is kept in BpApplication.settings as a quick-app entry with index 2 and the
        // notes package.
        assertTrue(BpApplication.settings.getQuickApps().stream()
                .anyMatch(kept -> kept.index == 2 && "com.example.notes".equals(kept.pkgName)));

        // A filled slot opens its app.
        slot.performClick();
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void savedQuickAppShowsOnceTheAppListHasIt() throws Exception {
        // After a restart the saved slots hold only the package until the app list is loaded.
        QuicAppModle saved = new QuicAppModle();
        saved.index = 1;
        saved.pkgName = "com.example.notes";
        // The saved slot holds only a package; since Notes is not installed yet, slot 1 shows no
        // icon when the feed opens.
        BpApplication.settings.addQuickApp(saved);
        openFeed();
        assertEquals(View.GONE, list(R.id.rv_app_quick).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.iv_app_icon).getVisibility());

        installApp("com.example.notes", "Notes");
        // After the install and the package-added broadcast, the slot resolves its saved package.
        // That can take a while, hence waitUntil rather than a single idle.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        waitUntil("slot 1 shows its app", () -> list(R.id.rv_app_quick).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.iv_app_icon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void weatherCardShowsTheLocatedCityAndATapRefreshesIt() throws Exception {
        openFeed();
        // The first location answer names Springfield, whose weather reads 21 and Sunny, with a
        // four-day forecast starting on Mon.
        waitUntil("weather shown", () -> "Springfield".equals(text(R.id.tv_city)));
        assertEquals("21", text(R.id.tv_today_temp));
        assertEquals("Sunny", text(R.id.tv_today_cond));
        RecyclerView forecast = list(R.id.rv_forecast);
        assertEquals(4, forecast.getAdapter().getItemCount());
        TextView firstDay = forecast.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_weather_day);
        assertEquals("Mon", firstDay.getText().toString());

        // The location answer now names another city the server holds, with a two-day forecast.
        moveTo("Shelbyville");
        // Right after the tap, before any answer arrives, the update time shows the updating
        // string.
        assertEquals(context.getString(R.string.updating), text(R.id.tv_update_time));
        waitUntil("weather refreshed", () -> "Shelbyville".equals(text(R.id.tv_city)));
        assertEquals("9", text(R.id.tv_today_temp));
        assertEquals("Rain", text(R.id.tv_today_cond));
        // The forecast list is the same adapter read earlier, now refilled with two days.
        assertEquals(2, forecast.getAdapter().getItemCount());

        // A city the server holds no weather for fails the request, and the card goes.
        moveTo("Atlantis");
        // The card's root, rl_weather, becomes GONE once the request for a city without weather
        // fails.
        waitUntil("weather card hidden", () -> page.findViewById(R.id.rl_weather).getVisibility() == View.GONE);
    }

    /**
     * Rewrites only the city field of the server's location.json, keeping its other fields as
     * UTF-8 text, then taps the update control to trigger a new request.
     */
    private void moveTo(String city) throws Exception {
        File location = new File(server.getDataDir(), "location.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(location.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        json.addProperty("city", city);
        Files.write(location.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        page.findViewById(R.id.weather_update_ui).performClick();
    }

    @Test
    public void donutsShowTheirFiguresAndOpenCleaning() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB free of 4 GiB, so the boost donut shows 25, the free share as a percent.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        openFeed();
        assertEquals("25", text(R.id.tv_boost_progress));

        // The boost donut opens a popup window; the junk donut starts JunkCleanActivity for a
        // result.
        page.findViewById(R.id.rl_boost_clean).performClick();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        page.findViewById(R.id.rl_junk_clean).performClick();
        ShadowActivity.IntentForResult junk = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(JunkCleanActivity.class.getName(), junk.intent.getComponent().getClassName());
        assertTrue(junk.intent.getBooleanExtra("fromleft", false));

        // A result of 5 * 1024 * 1024 = 5242880 bytes in cleansize shows as 5.0 with unit MB, so
        // the bytes are divided by 1024 twice.
        shadowOf(home).receiveResult(junk.intent, Activity.RESULT_OK,
                new Intent().putExtra("cleansize", 5L * 1024 * 1024));
        assertEquals("5.0", text(R.id.tv_junk_progress));
        assertEquals("MB", text(R.id.tv_junk_unit));
    }

    @Test
    public void serverItemsShowAndOpenTheirScreens() throws Exception {
        openFeed();
        // Waits for all four server-fed rows together, since each fills on its own; emoji and apps
        // must hold exactly two items.
        waitUntil("emoji and apps from the server", () -> list(R.id.rv_emoji).getAdapter().getItemCount() == 2
                && list(R.id.rv_apps).getAdapter().getItemCount() == 2
                && list(R.id.rv_icons).getAdapter().getItemCount() > 0
                && list(R.id.rv_wallpaper).getAdapter().getItemCount() > 0);

        tapItem(R.id.rv_emoji, 0);
        Intent emoji = shadowOf(home).getNextStartedActivity();
        assertEquals(EmojiDetailActivity.class.getName(), emoji.getComponent().getClassName());
        assertNotNull(emoji.getParcelableExtra("param_name"));

        tapItem(R.id.rv_icons, 0);
        Intent icons = shadowOf(home).getNextStartedActivity();
        assertEquals(IconsActivity.class.getName(), icons.getComponent().getClassName());
        assertNotNull(icons.getParcelableExtra("iconModel"));

        tapItem(R.id.rv_wallpaper, 0);
        Intent wallpaper = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMainActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertNotNull(wallpaper.getStringExtra("param_name"));

        tapItem(R.id.rv_apps, 1);
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), app.getComponent().getClassName());
        // theme_type must be 4 for the second app item; the read default of 0 would mean the extra
        // is missing.
        assertEquals(4, app.getIntExtra("theme_type", 0));
    }

    @Test
    public void mobileDataDialogAsksBeforeDownloadingAndKeepsTheAnswer() throws Exception {
        openFeed();
        // Before any answer only one local icon pack is listed, and the question appears because
        // the active network here is not Wi-Fi.
        waitUntil("local icon packs", () -> list(R.id.rv_icons).getAdapter().getItemCount() == 1);
        waitUntil("dialog asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer lets the four server packs load, and the answer is stored as
        // can_load_mobie along with a non-zero last check time.
        waitUntil("server icon packs", () -> list(R.id.rv_icons).getAdapter().getItemCount() == 4);
        assertTrue(CachePreferences.getBoolean(context, "can_load_mobie", false));
        assertTrue(CachePreferences.getLong(context, "net_last_check_time", 0L) > 0);
    }

    @Test
    public void noDownloadOffWifiAfterNoAndNoQuestionOnWifi() throws Exception {
        openFeed();
        waitUntil("dialog asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The read uses true as its default, so a false result proves the negative answer was
        // written.
        assertFalse(CachePreferences.getBoolean(context, "can_load_mobie", true));

        // Shown again within three hours: the answer stands, nothing is asked or downloaded.
        home.getWorkspace().setCurrentItem(1, false);
        home.getWorkspace().setCurrentItem(0, false);
        // A real sleep gives any background check time to run before the idle. A new dialog or
        // download would then show, yet the latest dialog is still the same object and one pack
        // remains.
        Thread.sleep(500);
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, list(R.id.rv_icons).getAdapter().getItemCount());

        // On Wi-Fi the changes are taken without a question.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        // With Wi-Fi active, showing the page again loads the four server packs while the latest
        // dialog stays the same one as before.
        home.getWorkspace().setCurrentItem(1, false);
        home.getWorkspace().setCurrentItem(0, false);
        waitUntil("server icon packs", () -> list(R.id.rv_icons).getAdapter().getItemCount() == 4);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The label is also set on the launcher activity itself, as well as on the application
        // info.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, checking a
     * view before its children in order. It returns null if nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
