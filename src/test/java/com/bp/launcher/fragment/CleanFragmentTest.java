/*
 * Checks the clean page of the home screen. It covers the memory figure derived from the shadowed
 * activity manager and the junk size measured from files in the external Download folder. It also
 * checks that this size is measured again when the page is shown again, and what the page's two
 * taps open. showPage switches the workspace without animation and then drains the main looper.
 * The text helper reads from the view of the CleanFragment found among the home activity's
 * fragments, so page must be set before text is used.
 */
package com.bp.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bp.clean.junkclean.JunkCleanActivity;
import com.bp.launcher.activity.HomeActivity;

import java.io.File;
import java.io.RandomAccessFile;

import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The clean page (workspace page 3 of the home screen). */
@RunWith(RobolectricTestRunner.class)
public class CleanFragmentTest {
    private HomeActivity home;
    private View page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showPage(int index) {
        // Passing false skips the smooth scroll, so the page change is complete before the looper
        // is idled.
        home.getWorkspace().setCurrentItem(index, false);
        idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Makes a sparse file by setting its length, without writing data; 3 megabytes gives 3 * 1024
     * * 1024 = 3145728 bytes. The mkdirs result is ignored, so an existing folder is fine.
     */
    private static void writeJunk(String name, int megabytes) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            file.setLength(megabytes * 1024L * 1024L);
        }
    }

    /**
     * The junk figure arrives after a delay, so this polls until the unit reads MB and the number
     * reaches the floor; any other unit or a smaller number keeps it waiting. A non-numeric
     * progress text makes Double.parseDouble throw and fails the test at once.
     */
    private void waitForJunkOver(double megabytes) throws InterruptedException {
        for (int i = 0; i < 200 && !("MB".equals(text(R.id.tv_junk_unit))
                && Double.parseDouble(text(R.id.tv_junk_progress)) >= megabytes); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("MB", text(R.id.tv_junk_unit));
        assertTrue(text(R.id.tv_junk_progress), Double.parseDouble(text(R.id.tv_junk_progress)) >= megabytes);
    }

    @Test
    public void showsFreeMemoryAndJunkAndItsTapsStartCleaning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB free of 4 GiB total, so the boost figure below is 75, the free share as a percent.
        memory.availMem = 3L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        writeJunk("old-game.apk", 3);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        showPage(3);
        // The last CleanFragment found wins. If none is attached, page stays null and every text
        // call throws.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CleanFragment) {
                page = f.getView();
            }
        }
        // Clears the starts made during setup, so the later getNextStartedActivityForResult sees
        // only the junk tap.
        shadowOf(home).clearNextStartedActivities();
        assertEquals("75", text(R.id.tv_boost_progress));
        // The floor is at least 3.0 rather than an exact value, because the 3 MB file is only part
        // of what the folder scan may count.
        waitForJunkOver(3.0);

        // The size follows new junk each time the page is shown.
        writeJunk("old-map.apk", 4);
        // Leaving for page 2 and returning to page 3 must take in the new 4 MB file: 3 + 4 gives a
        // floor of 7 MB.
        showPage(2);
        showPage(3);
        waitForJunkOver(7.0);

        // The memory donut opens a popup window rather than an activity.
        page.findViewById(R.id.rl_boost_progress).performClick();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        page.findViewById(R.id.rl_junk_progress).performClick();
        ShadowActivity.IntentForResult junk = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(JunkCleanActivity.class.getName(), junk.intent.getComponent().getClassName());
        // The junk tap starts JunkCleanActivity for a result, with request code 9858 and the
        // fromleft flag set.
        assertEquals(9858, junk.requestCode);
        assertTrue(junk.intent.getBooleanExtra("fromleft", false));
    }
}
