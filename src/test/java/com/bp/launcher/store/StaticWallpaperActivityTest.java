/*
 * Checks that StaticWallpaperActivity shows a wallpaper and can apply it. The activity is built
 * with a WallpaperModel whose guide image is served by the test content server. The test waits for
 * the apply button to become visible, checks that the image view holds a bitmap, then clicks
 * apply. It waits until WallpaperShadow records a bitmap, then checks the last broadcast and the
 * toast text.
 */
package com.bp.launcher.store;

import static com.bp.launcher.store.IconStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bp.host.ContentServerRule;
import com.bp.host.WallpaperShadow;
import com.bp.launcher.activity.StaticWallpaperActivity;
import com.bp.model.WallpaperModel;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class StaticWallpaperActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void showsTheWallpaperAndApplySetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WallpaperShadow.bitmap is static, so it keeps its value between tests. Clearing it here
        // means the later wait for a non-null value can only pass because of this test's apply
        // click.
        WallpaperShadow.bitmap = null;
        WallpaperModel model = new WallpaperModel();
        model.pkgName = "lwp.sample.ocean";
        // The guide image must be fetched from the rule's server before the apply button appears.
        model.guidePath = server.url("/files/wall_static.png");
        StaticWallpaperActivity activity = Robolectric.buildActivity(StaticWallpaperActivity.class,
                new Intent().putExtra("wallpapermodel", model)).setup().get();
        View apply = activity.findViewById(R.id.bt_wallpaper_apply);
        // The apply button's visibility is the sign that the image has loaded. waitFor polls it
        // because loading happens off the main thread.
        waitFor(() -> apply.getVisibility() == View.VISIBLE);
        ImageView shown = activity.findViewById(R.id.iv_wallpaper);
        assertEquals(BitmapDrawable.class, shown.getDrawable().getClass());

        apply.performClick();
        waitFor(() -> WallpaperShadow.bitmap != null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, since earlier ones may already be in the
        // list.
        assertEquals("action_wallpaper_change", sent.get(sent.size() - 1).getAction());
        assertEquals("Applied successfully", ShadowToast.getTextOfLatestToast());
    }
}
