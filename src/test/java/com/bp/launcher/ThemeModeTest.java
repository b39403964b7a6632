/*
 * Robolectric test of the theme mode preference and its effect on the window background of
 * settings screens and on the tint of the home screen. The test writes the mode and primary colour
 * keys straight into the "app" shared preferences, then builds fresh MinibarEditActivity instances
 * and reads their resolved windowBackground attribute. It also checks that a resumed screen starts
 * itself again only when the mode changed while it was paused. The mode values "0", "1" and "2"
 * give a white, a mainbg and a black window background in this test.
 */
package com.bp.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.MinibarEditActivity;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeModeTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void modesStyleTheScreenTintHomeAndRestartOnChange() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no colour chosen, a settings screen leaves the wallpaper showing through home.
        Robolectric.buildActivity(MinibarEditActivity.class).setup();
        // Alpha 0 means the workspace and dock backgrounds are fully transparent, so the wallpaper
        // shows through them.
        assertEquals(0, Color.alpha(((ColorDrawable) home.getWorkspace().getBackground()).getColor()));
        assertEquals(0, Color.alpha(((ColorDrawable) home.getDock().getBackground()).getColor()));
        SharedPreferences prefs = app.getSharedPreferences("app", 0);
        String mode = app.getString(R.string.pref_key__theme);
        // commit() writes the preferences at once, so the activity built on the next line already
        // sees mode "1" and the primary colour.
        prefs.edit().putString(mode, "1").putInt(app.getString(R.string.pref_key__primary_color), 0xFF336699).commit();

        ActivityController<MinibarEditActivity> dark = Robolectric.buildActivity(MinibarEditActivity.class).setup();
        assertEquals(app.getColor(R.color.mainbg), windowBackground(dark.get()));
        // Once a colour is chosen, the workspace uses it as is and the dock uses a darker shade:
        // each channel of 0xFF336699 times 0.8, rounded down, gives 0xFF28517A (0x33 to 0x28, 0x66
        // to 0x51, 0x99 to 0x7A).
        assertEquals(0xFF336699, ((ColorDrawable) home.getWorkspace().getBackground()).getColor());
        assertEquals(0xFF28517A, ((ColorDrawable) home.getDock().getBackground()).getColor());

        dark.pause().resume();
        // A pause and resume with no change to the mode must not start the screen again.
        assertNull(shadowOf(dark.get()).getNextStartedActivity());
        dark.pause();
        prefs.edit().putString(mode, "2").commit();
        dark.resume();
        // The mode changed while the screen was paused, so on resume it starts a new copy of
        // itself in a cleared task.
        Intent restart = shadowOf(dark.get()).getNextStartedActivity();
        assertEquals(MinibarEditActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The restart intent is built into a new activity to check that the restarted screen picks
        // up the black background of mode "2".
        assertEquals(Color.BLACK, windowBackground(Robolectric.buildActivity(MinibarEditActivity.class, restart).setup().get()));

        prefs.edit().putString(mode, "0").commit();
        assertEquals(Color.WHITE, windowBackground(Robolectric.buildActivity(MinibarEditActivity.class).setup().get()));
    }

    /**
     * Resolves windowBackground with resolveRefs true, so a colour referenced from the theme comes
     * back as its ARGB value in data.
     */
    private static int windowBackground(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }
}
