/*
 * Robolectric test of AppListActivity, the picker that assigns an app to a quick-app slot on home.
 * Home asks for the picker for slot 2, and the test builds the picker from that same intent. It
 * checks the lettered list, the game row and the ad container, jumps to a letter with touch events
 * on the letter bar, and searches. It then picks the single search hit and checks the result
 * returned to home and the quick app saved in BpApplication.settings. At the end it checks that
 * destroying the picker removes the listener it added to the app manager.
 */
package com.bp.launcher.activity;

import static com.bp.launcher.activity.SearchActivityTest.idle;
import static com.bp.launcher.activity.SearchActivityTest.install;
import static com.bp.launcher.activity.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
import com.bp.host.ContentServerRule;
import com.bp.model.QuicAppModle;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void letterListSearchAndPickSavedForTheSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] labels = {"Bank", "Camera", "Dice", "Gallery", "Maps", "Notes", "Photos", "Weather", "Zoom"};
        for (String label : labels) {
            install(app, "com.example." + label.toLowerCase(), label);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The app manager loads apps in the background, so the test polls until all nine labels
        // are known before asking for the picker.
        waitFor(() -> AppConfig.getAppManager().getAllApps().size() == labels.length);
        home.pickQuickApp(2);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppListActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The count of app manager listeners is taken before the picker exists, so a leaked
        // listener would show up as a larger count at the end.
        int listeners = AppConfig.getAppManager().listeners.size();
        ActivityController<AppListActivity> pick = Robolectric.buildActivity(AppListActivity.class, asked.intent).setup();
        AppListActivity picker = pick.get();
        RecyclerView list = picker.findViewById(R.id.app_search_content);
        // One row per installed app, and the first row carries the section letter of its label.
        assertEquals(labels.length, list.getAdapter().getItemCount());
        assertEquals("B", text(list.getChildAt(0), R.id.tv_section_letter));
        assertEquals("Bank", text(list.getChildAt(0), R.id.tv_app_label));
        RecyclerView games = picker.findViewById(R.id.rv_app_game);
        // The game row fills from the content server, so the test polls until it holds two items.
        waitFor(() -> games.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_native_ad_container).getVisibility());

        // touching Z on the letter bar brings the Z section into view
        View bar = picker.findViewById(R.id.app_drawer_letterbar);
        // The bar is split into 27 equal slots, and 25.5 of 27 points at the middle of the slot
        // with index 25, which the test takes to be Z.
        float y = bar.getHeight() * 25.5f / 27;
        // A DOWN and UP pair at the same point with the same time stands for a tap on the bar.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Zoom is the only Z label and comes last, so after the jump the list is scrolled away
        // from the top and its last row, index 8, is visible.
        assertEquals(labels.length - 1, layout.findLastVisibleItemPosition());

        picker.findViewById(R.id.app_list_iv_search).performClick();
        ((EditText) picker.findViewById(R.id.app_list_search_et)).setText("oto");
        idle();
        RecyclerView results = picker.findViewById(R.id.app_list_rv_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries back the slot number that home passed in when it asked for the
        // picker.
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("param_name", -1));
        QuicAppModle saved = BpApplication.settings.getQuickApps().get(0);
        assertEquals(2, saved.index);
        assertEquals("com.example.photos", saved.pkgName);
        // Destroying the picker must remove its app manager listener, so the count returns to the
        // value taken before the picker was built.
        pick.pause().stop().destroy();
        assertEquals(listeners, AppConfig.getAppManager().listeners.size());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
