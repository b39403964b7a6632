/*
 * Checks under Robolectric what BpApplication's start-up leaves behind: the settings and cache
 * objects, a 32-character session id, a zero session counter, the cache path, and remote-config
 * defaults set in the background.
 */
package com.bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.bp.util.CachePreferences;
import com.bp.util.GlobalState;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpSettingsSessionCachesAndRemoteConfigDefaultsWithoutNetwork() throws Exception {
        // Robolectric has already created the application and run its start-up for this test.
        BpApplication app = (BpApplication) RuntimeEnvironment.getApplication();

        assertNotNull(BpApplication.settings);
        assertNotNull(BpApplication.cache);
        String sid = CachePreferences.getString(app, "sid", "");
        assertEquals(32, sid.length());
        assertEquals(0, GlobalState.sessionCounter);
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The cache path must sit under the app's external downloads directory.
        assertEquals(downloads.getAbsolutePath() + "/lwp/data", BpApplication.cachePath);

        // Generating a second session id must replace the stored one.
        app.generateSessionId();
        assertFalse(sid.equals(CachePreferences.getString(app, "sid", "")));

        // The remote-config defaults are set on the start-up executor.
        long end = System.currentTimeMillis() + 10000;
        // The defaults arrive on another thread, so this polls every 50 ms for up to 10 s; the
        // asserts below fail if the defaults never arrive.
        while ((BpApplication.getRemoteConfig() == null
                || !BpApplication.getRemoteConfig().getBoolean("isShowSetting"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(BpApplication.getRemoteConfig().getBoolean("isShowSetting"));
        // showBilling must default to false.
        assertFalse(BpApplication.getRemoteConfig().getBoolean("showBilling"));
    }
}
