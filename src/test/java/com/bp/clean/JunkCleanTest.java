/*
 * Tests the junk scan and clean flow. Planted files under external storage and one fake running
 * process yield four categories: memory, app caches, residual data of a package that is not
 * installed, and APK files. The test follows the home screen's request, the scan page, the grouped
 * finish list with an expandable app cache, and the clean count-down. It then checks which files
 * are deleted or kept and which process is ended, and ends with the result page. A second test
 * checks the all-clean path. The tall screen qualifier lets the list lay out every row the test
 * reads as a child view.
 */
package com.bp.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bp.clean.junkclean.JunkCleanActivity;
import com.bp.clean.junkclean.JunkResultActivity;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.launcher.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkCleanTest.ProcessMemory.class, qualifiers = "w360dp-h1400dp")
public class JunkCleanTest {

    /** The memory the system reports for each running process (pid -> KB). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * pid to KB, reported as otherPss; a pid with no entry reads 0.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scanListsJunkByCategoryAndCleanDeletesIt() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        runProcess(4101, "com.example.mail", 30000);
        // Junk here is the mail and maps caches (4000 and 3500 bytes), the 6000-byte residual of a
        // package that was never installed, and the 7000-byte APK. The 5000-byte mail data file
        // and the 8000-byte photo are not junk and must survive.
        File mailCache = plant(new File(ext, "Android/data/com.example.mail/cache/img.cache"), 4000);
        File mapsCache = plant(new File(ext, "Android/data/com.example.maps/cache/tiles.db"), 3500);
        File mailData = plant(new File(ext, "Android/data/com.example.mail/files/mail.db"), 5000);
        File residual = plant(new File(ext, "Android/data/com.removed.game/files/save.dat"), 6000);
        File apk = plant(new File(ext, "Download/old-game.apk"), 7000);
        File photo = plant(new File(ext, "Download/photo.jpg"), 8000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_junk_progress).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The home screen starts the cleaner for a result with request code 9858.
        assertEquals(9858, started.requestCode);
        // Memory 30000 KB × 1024 = 30,720,000 bytes plus 4000 + 3500 + 6000 + 7000 = 20,500 bytes
        // of files gives 30,740,500; mail.db and photo.jpg are not counted.
        long total = 30000 * 1024L + 4000 + 3500 + 6000 + 7000;

        ActivityController<JunkCleanActivity> controller =
                Robolectric.buildActivity(JunkCleanActivity.class, started.intent).create().start();
        JunkCleanActivity junk = controller.get();
        // The scan page is taken before resume starts the scan, because the same frame later holds
        // the clean page instead.
        View scanPage = ((ViewGroup) junk.findViewById(R.id.fl_junk_content)).getChildAt(0);
        controller.resume().visible();
        // The clean button appears only once the scan has finished.
        waitFor(() -> junk.findViewById(R.id.btn_junk_clean).getVisibility() == View.VISIBLE);

        // the scan page ran through the four categories and counted the total
        for (int id : new int[]{R.id.junk_sort_item_ram_image, R.id.junk_sort_item_cache_image,
                R.id.junk_sort_item_residual_image, R.id.junk_sort_item_apk_image}) {
            assertEquals(View.VISIBLE, scanPage.findViewById(id).getVisibility());
        }
        // Only the number part of the split total is on this view; the unit is shown elsewhere.
        assertEquals(JunkSizeFormatter.splitSize(total)[0], text(scanPage, R.id.tv_clean_size));
        // The path line shows the scanning text followed by a path under external storage.
        assertTrue(text(scanPage, R.id.tv_junk_clean_path).startsWith(context.getString(R.string.scanning) + ext));

        // the finish list: categories, the app caches under the opened cache group
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The list's rows are the children of the first child of the finish frame.
        ViewGroup list = (ViewGroup) ((ViewGroup) junk.findViewById(R.id.fl_clean_date)).getChildAt(0);
        assertEquals(Arrays.asList(
                context.getString(R.string.header_ram) + " " + JunkSizeFormatter.formatSize(30000 * 1024L),
                context.getString(R.string.header_cache) + " " + JunkSizeFormatter.formatSize(7500),
                "Mail " + JunkSizeFormatter.formatSize(4000),
                "Maps " + JunkSizeFormatter.formatSize(3500),
                context.getString(R.string.header_residual) + " " + JunkSizeFormatter.formatSize(6000),
                context.getString(R.string.header_apk) + " " + JunkSizeFormatter.formatSize(7000)), rows(list));
        // a tap on an app's cache lists its files; its marker hides while they are listed
        View mailRow = list.getChildAt(2);
        assertEquals(View.VISIBLE, mailRow.findViewById(R.id.junk_child_subscript).getVisibility());
        mailRow.performClick();
        assertEquals(View.GONE, mailRow.findViewById(R.id.junk_child_subscript).getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Expanding Mail inserts its file right under it at index 3, ahead of Maps.
        assertEquals("img.cache " + JunkSizeFormatter.formatSize(4000), rows(list).get(3));

        // Clean: the rows slide out while the total counts down, the files go
        junk.findViewById(R.id.btn_junk_clean).performClick();
        // A short idle lets the clean page replace the finish list before it is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        View cleanPage = ((ViewGroup) junk.findViewById(R.id.fl_junk_content)).getChildAt(0);
        Set<String> shownTotals = new LinkedHashSet<>();
        // Every distinct total seen while polling is kept in order; at least four show the figure
        // counting down, and the last must be zero bytes.
        waitFor(() -> {
            shownTotals.add(text(cleanPage, R.id.tv_clean_size) + text(cleanPage, R.id.tv_clean_unit));
            return junk.isFinishing();
        });
        assertTrue(shownTotals.toString(), shownTotals.size() >= 4);
        assertEquals("0B", text(cleanPage, R.id.tv_clean_size) + text(cleanPage, R.id.tv_clean_unit));
        // The residual file's grandparent is the removed package's whole data directory, which has
        // to be gone, not only the file.
        for (File gone : new File[]{mailCache, mapsCache, residual.getParentFile().getParentFile(), apk}) {
            assertFalse(gone.toString(), gone.exists());
        }
        assertTrue(mailData.exists() && photo.exists());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package last passed to killBackgroundProcesses; the only running
        // process, mail, must be it.
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
        assertEquals(Activity.RESULT_OK, shadowOf(junk).getResultCode());
        // The result carries the same byte total as the scan computed.
        assertEquals(total, shadowOf(junk).getResultIntent().getLongExtra("cleansize", -1));

        Intent resultPage = shadowOf(junk).getNextStartedActivity();
        assertEquals(JunkResultActivity.class.getName(), resultPage.getComponent().getClassName());
        JunkResultActivity result = Robolectric.buildActivity(JunkResultActivity.class, resultPage).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String[] size = JunkSizeFormatter.splitSize(total);
        // The result page joins the number and the unit of the total, shows the text block rather
        // than the all-clean one, and fills the ad container.
        assertEquals(size[0] + size[1], text(result.getWindow().getDecorView(), R.id.tv_size));
        assertEquals(View.GONE, result.findViewById(R.id.rl_result_ok).getVisibility());
        assertTrue(((ViewGroup) result.findViewById(R.id.rl_ad_cotainer)).getChildCount() > 0);
    }

    @Test
    public void nothingFoundShowsAllClean() throws Exception {
        // Nothing is planted or running here, so the cleaner finishes with 0 bytes and the result
        // page shows the all-clean block in place of the size text.
        ActivityController<JunkCleanActivity> controller =
                Robolectric.buildActivity(JunkCleanActivity.class, new Intent(context, JunkCleanActivity.class)).setup();
        waitFor(() -> controller.get().isFinishing());
        Intent resultPage = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(0L, resultPage.getLongExtra("cleansize", -1));
        JunkResultActivity result = Robolectric.buildActivity(JunkResultActivity.class, resultPage).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_result_ok).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rl_result_text).getVisibility());
    }

    /**
     * Only the package and its label are installed, enough for app cache rows to show "Mail" and
     * "Maps".
     */
    private void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void runProcess(int pid, String pkg, int kb) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        list.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg}));
        shadowOf(am).setProcesses(list);
        ProcessMemory.pssKb.put(pid, kb);
    }

    /**
     * Writes size zero bytes, creating parent directories first, so the file's length equals the
     * size given.
     */
    private static File plant(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** "name size" of each row the list shows: group headers and items. */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.header_name) != null) {
                rows.add(text(row, R.id.header_name) + " " + text(row, R.id.header_count));
            } else if (row.findViewById(R.id.junk_name) != null) {
                rows.add(text(row, R.id.junk_name) + " " + text(row, R.id.file_size));
            } else {
                rows.add(text(row, R.id.cache_type_name) + " " + text(row, R.id.cache_type_size));
            }
        }
        return rows;
    }

    /**
     * At most 300 rounds of 10 ms sleep plus 50 ms of looper time, which is 3 s of real waiting
     * and 15 s of looper clock, then fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
