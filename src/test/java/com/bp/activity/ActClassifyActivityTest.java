/*
 * Serves a three-entry list from a local content server and starts ActClassifyActivity. It checks
 * that the entries become two app rows around an ad row, and that tapping an app row opens that
 * app's store page with a referrer.
 */
package com.bp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.host.ContentServerRule;

import java.io.File;
import java.nio.file.Files;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActClassifyActivityTest {
    /**
     * Supplies the local server whose data directory the test writes into before the activity
     * starts.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void listsOtherWallpaperAppsWithAdRowsAndATapOpensTheStore() throws Exception {
        // The middle entry carries only isAd, which the list must render as an ad row.
        Files.write(new File(server.getDataDir(), "classify.json").toPath(), ("[{\"pkgName\":\"lwp.sample.ocean\",\"name\":\"Ocean Live Wallpaper\",\"preUrl\":\"{base}/files/banner1.png\"},"
                + "{\"isAd\":true},{\"pkgName\":\"lwp.sample.rain\",\"name\":\"Rain Live Wallpaper\",\"preUrl\":\"{base}/files/banner2.png\"}]").getBytes("UTF-8"));
        ActClassifyActivity a = Robolectric.buildActivity(ActClassifyActivity.class, new Intent()).setup().get();
        RecyclerView list = a.findViewById(R.id.classify_recycle);
        // The list fills from a background load, so the main looper is idled every 50 ms until
        // three rows exist or about 10 s pass.
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getChildCount());
        assertEquals("Ocean Live Wallpaper", ((TextView) list.getChildAt(0).findViewById(R.id.classify_type_name)).getText().toString());
        assertEquals(R.id.fl_natvie_ad, list.getChildAt(1).getId());
        assertEquals("Rain Live Wallpaper", ((TextView) list.getChildAt(2).findViewById(R.id.classify_type_name)).getText().toString());

        list.getChildAt(2).performClick();
        String store = shadowOf(a).getNextStartedActivity().getDataString();
        // The store link must name the tapped package, and its referrer must contain
        // lwp_magicbox_more.
        assertTrue(store, store.startsWith("https://play.google.com/store/apps/details?id=lwp.sample.rain&referrer="));
        assertTrue(store, store.contains("lwp_magicbox_more"));
    }
}
