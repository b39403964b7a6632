/*
 * Tests the memory boost as a popup over the home screen and as a separate screen. A shadow
 * ActivityManager reports each pid's memory from a static map and records which packages were
 * ended. setUp installs two launchable apps, and each test registers the running processes it
 * needs through runProcess. The expected freed amount is the sum of those processes' KB in bytes.
 * waitFor advances the main looper's clock 100 ms per round while background threads run.
 */
package com.bp.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.clean.boostclean.BoostCleanActivity;
import com.bp.core.config.AppConfig;
import com.bp.launcher.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostCleanTest.SystemProcesses.class)
public class BoostCleanTest {

    /** The system side of the running processes: the memory each holds, and which were ended. */
    @Implements(ActivityManager.class)
    public static class SystemProcesses extends ShadowActivityManager {
        /**
         * pid to KB, reported as otherPss; an unlisted pid reads 0. It is static, so setUp clears
         * it.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        /**
         * Packages passed to killBackgroundProcesses, in call order; cleared in setUp.
         */
        static final List<String> ended = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per requested pid, in the same order as the pids array.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            ended.add(pkg);
        }
    }

    /**
     * The two processes hold 30000 and 20000 KB; 50000 × 1024 = 51,200,000 bytes.
     */
    private static final long FREED = (30000 + 20000) * 1024L;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SystemProcesses.pssKb.clear();
        SystemProcesses.ended.clear();
        // Both apps get a launcher activity, which the test relies on when it waits for the app
        // manager to list exactly 2 apps.
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
    }

    @Test
    public void boostOverHomeEndsProcessesAndShowsReleased() throws Exception {
        runProcess(4101, "com.example.mail", 30000);
        runProcess(4102, "com.example.maps", 20000);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> AppConfig.getAppManager().getAllApps().size() == 2);

        // The boost popup shows at once; a different latest popup marks the switch to the result
        // popup.
        home.findViewById(R.id.rl_boost_progress).performClick();
        PopupWindow boost = latestPopup();
        assertTrue(boost.isShowing());
        waitFor(() -> latestPopup() != boost);
        assertFalse(boost.isShowing());
        // Compared as sets, so the order in which the packages are ended does not matter.
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail", "com.example.maps")), new HashSet<>(SystemProcesses.ended));
        // the icons of both apps flew in, from the first slot on
        assertNotNull(icon(boost, R.id.iv_clean1));
        assertNotNull(icon(boost, R.id.iv_clean2));
        // Only two apps ran, so the third icon slot stays empty.
        assertNull(icon(boost, R.id.iv_clean3));

        PopupWindow result = latestPopup();
        assertTrue(result.isShowing());
        // The result line is the formatted freed size followed directly by the released text.
        assertEquals(Formatter.formatFileSize(context, FREED) + context.getString(R.string.boost_released),
                ((TextView) result.getContentView().findViewById(R.id.tv_boostclean_result)).getText().toString());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        result.getContentView().findViewById(R.id.tv_boostclean_set).performClick();
        assertFalse(result.isShowing());
        // The set button closes the result popup and starts an intent in the home category.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Asked while the app is not in front: nothing pops up.
        controller.pause().stop();
        // The app is stopped, so the latest popup is still the result popup closed above, and no
        // new one appeared.
        home.cleanBoost(false, true);
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void boostScreenReturnsFreedMemory() throws Exception {
        runProcess(4101, "com.example.mail", 30000);
        runProcess(4102, "com.example.maps", 20000);
        // The boost screen runs by itself, finishes, and returns the freed bytes as "cleansize"
        // with RESULT_OK.
        Intent intent = new Intent(context, BoostCleanActivity.class).putExtra("fromleft", true);
        BoostCleanActivity boost = Robolectric.buildActivity(BoostCleanActivity.class, intent).setup().get();
        waitFor(boost::isFinishing);
        assertEquals(2, SystemProcesses.ended.size());
        assertEquals(Activity.RESULT_OK, shadowOf(boost).getResultCode());
        assertEquals(FREED, shadowOf(boost).getResultIntent().getLongExtra("cleansize", -1));
    }

    @Test
    public void nothingFreedEndsSpinAndSaysOptimalThenCloses() throws Exception {
        // No process is registered here, so nothing is freed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_boost_clean).performClick();
        PopupWindow boost = latestPopup();
        waitFor(() -> latestPopup() != boost);
        assertFalse(boost.isShowing());
        PopupWindow result = latestPopup();
        assertEquals(context.getString(R.string.optimal_now),
                ((TextView) result.getContentView().findViewById(R.id.tv_boostclean_result)).getText().toString());
        // After 14 s of looper time the result is still showing and after 15 s it is gone, so it
        // closes between the two.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(result.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(result.isShowing());
    }

    /**
     * Installs a package with a fixed label and a Main activity matching MAIN/LAUNCHER; the
     * checked exception from adding the filter is rethrown unchecked.
     */
    private void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends to the processes already reported, so calls add up, and records the pid's KB for the
     * memory shadow.
     */
    private void runProcess(int pid, String pkg, int kb) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        list.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg}));
        shadowOf(am).setProcesses(list);
        SystemProcesses.pssKb.put(pid, kb);
    }

    /**
     * The popup most recently shown in the application; tests compare it by identity to see when a
     * new one appeared.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Object icon(PopupWindow popup, int id) {
        return ((ImageView) popup.getContentView().findViewById(id)).getDrawable();
    }

    /**
     * At most 300 rounds of 10 ms sleep plus 100 ms of looper time, which is 3 s of real waiting
     * and 30 s of looper clock, then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
