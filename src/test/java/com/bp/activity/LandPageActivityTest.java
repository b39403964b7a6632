/*
 * Starts LandPageActivity with a JSON content extra and checks that it logs the parsed title and
 * store URL. It also checks that its button starts a store view, and that the button still shows
 * when no extra is given.
 */
package com.bp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LandPageActivityTest {
    @Test
    public void readsItsContentAndOpensTheStore() {
        Intent intent = new Intent().putExtra("content", "{\"barTitle\":\"Summer sale\",\"gpUrl\":\"https://play.google.com/store\"}");
        LandPageActivity a = Robolectric.buildActivity(LandPageActivity.class, intent).setup().get();
        boolean logged = false;
        // The parsed fields can only be seen through the activity's log tag, so the test searches
        // those log entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LandPageActivity")) {
            logged |= item.msg.equals("barTitle = Summer sale, gpUrl = https://play.google.com/store");
        }
        assertTrue(logged);

        a.findViewById(R.id.btn_ad).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The opened link must be a store details page for the package named in the assertion.
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.launcher.theme.t211805661"));

        // Launched without any extra, the activity must still show the button.
        LandPageActivity bare = Robolectric.buildActivity(LandPageActivity.class).setup().get();
        assertTrue(bare.findViewById(R.id.btn_ad).isShown());
    }
}
