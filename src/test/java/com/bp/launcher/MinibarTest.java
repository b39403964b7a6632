/*
 * Robolectric tests of the minibar, the row of quick actions on the home screen, and its editor
 * MinibarEditActivity. The tests change settings in the editor and then read the tags of the home
 * minibar's children to see the order and the set of actions shown. They then tap each child and
 * check the intent it starts, the workspace page it opens, or the popup it shows. The content
 * server rule is active during each test.
 */
package com.bp.launcher;

import static com.bp.launcher.HomeActivityTest.find;
import static com.bp.launcher.HomeActivityTest.idle;
import static com.bp.launcher.HomeActivityTest.install;
import static com.bp.launcher.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.core.config.AppConfig;
import com.bp.display.QuickActions;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.MinibarEditActivity;
import com.bp.launcher.activity.ThemeListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MinibarTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void openOnTheMinibarOpensItsEditor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View open = ((ViewGroup) home.findViewById(R.id.minibar)).getChildAt(0);
        // The first child by default is tagged with the Open action, which leads to the editor.
        assertEquals(QuickActions.ActionType.Open, open.getTag());
        open.performClick();
        assertEquals(MinibarEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedMinibarShowsOnHomeAndItsActionsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.player", "Player", ApplicationInfo.CATEGORY_AUDIO);
        IntentFilter audio = new IntentFilter(Intent.ACTION_VIEW);
        audio.addDataType("audio/*");
        // The Player activity is registered as a handler for viewing audio, so the Music action
        // has an app to list in its popup.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.player", "com.example.player.Main"), audio);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen loads apps and workspace pages in the background; the test polls until
        // the one installed app and six workspace pages are present.
        waitFor(() -> AppConfig.getAppManager().getAllApps().size() == 1 && home.getWorkspace().getAdapter().getCount() == 6);
        ViewGroup minibar = home.findViewById(R.id.minibar);
        assertEquals(View.VISIBLE, minibar.getVisibility());
        // Before any edit the minibar shows eight actions, and the drag loop below walks from
        // index 7, the last of these eight.
        assertEquals(8, minibar.getChildCount());

        ActivityController<MinibarEditActivity> edit = Robolectric.buildActivity(MinibarEditActivity.class).setup();
        SwitchCompat enable = edit.get().findViewById(R.id.enableSwitch);
        // The home minibar reacts while the editor is still open: switching off hides it with
        // GONE, and switching on shows it again.
        enable.performClick();
        assertEquals("Off", enable.getText().toString());
        assertEquals(View.GONE, minibar.getVisibility());
        enable.performClick();
        assertEquals(View.VISIBLE, minibar.getVisibility());

        // Phone is dragged from the bottom to the top, and Open is unticked.
        for (int position = 7; position > 0; position--) {
            // Each call swaps neighbours, so seven moves carry the item at index 7 up to index 0;
            // for example the first call moves it from 7 to 6 and the last from 1 to 0.
            edit.get().itemTouchOnMove(position, position - 1);
        }
        // The RecyclerView lays out its rows only after the main looper runs, and the view holders
        // looked up below need that layout.
        idle(1);
        RecyclerView rows = edit.get().findViewById(R.id.recyclerView);
        assertEquals("Phone", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv)).getText().toString());
        View open = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Open", ((TextView) open.findViewById(R.id.tv)).getText().toString());
        ((CheckBox) open.findViewById(R.id.cb)).performClick();
        // The home minibar is read only after the editor pauses and stops, so the new order and
        // the unticked Open are expected to have reached home by then.
        edit.pause().stop();

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < minibar.getChildCount(); i++) {
            shown.add(String.valueOf(minibar.getChildAt(i).getTag()));
        }
        // The order is Phone first, then the rest in their old order without Open.
        assertEquals(Arrays.asList("Phone", "Theme", "Category", "VolumeDialog", "DeviceSettings", "Music", "Camera"), shown);

        minibar.getChildAt(0).performClick();
        // Each tap below takes the next started intent, so every check reads only the intent from
        // its own tap.
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        minibar.getChildAt(1).performClick();
        assertEquals(ThemeListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        minibar.getChildAt(4).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        minibar.getChildAt(6).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
        minibar.getChildAt(2).performClick();
        // Category switches the workspace to index 5, the last of the six pages counted earlier.
        assertEquals(5, home.getWorkspace().getCurrentItem());
        minibar.getChildAt(5).performClick();
        idle(1);
        // Music shows a popup window instead of starting an activity, and the popup lists the
        // audio handler registered above by its label.
        assertNotNull(find(shadowOf(app).getLatestPopupWindow().getContentView(), "Player"));

        // Opened again: the saved order, Open unticked at the end; moving Open up keeps the others.
        edit = Robolectric.buildActivity(MinibarEditActivity.class).setup();
        rows = edit.get().findViewById(R.id.recyclerView);
        assertEquals("Phone", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv)).getText().toString());
        edit.get().itemTouchOnMove(7, 6);
        idle(1);
        edit.pause().stop();
        shown.clear();
        for (int i = 0; i < minibar.getChildCount(); i++) {
            shown.add(String.valueOf(minibar.getChildAt(i).getTag()));
        }
        // Moving the still unticked Open within the editor leaves the actions shown on home as
        // they were.
        assertEquals(Arrays.asList("Phone", "Theme", "Category", "VolumeDialog", "DeviceSettings", "Music", "Camera"), shown);
    }
}
