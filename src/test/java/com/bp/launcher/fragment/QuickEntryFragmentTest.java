/*
 * Drives the home screen's quick-entry page under Robolectric and checks what it shows and what
 * its shortcuts start. openQuickEntry builds and focuses HomeActivity and moves the workspace to
 * page 1. It then clears any activities started so far and keeps the QuickEntryFragment's view in
 * page, which text and digit read by view id. The clock test compares digit drawables, date and
 * weekday against the current time, then again under a swapped default locale. The shortcut test
 * fakes installed apps with installApp and a saved preference before the page opens, then inspects
 * started activities, dialogs and the workspace position after each click.
 */
package com.bp.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.launcher.activity.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The quick-entry page (workspace page 1 of the home screen). */
@RunWith(RobolectricTestRunner.class)
public class QuickEntryFragmentTest {
    /**
     * Application context shared by the preferences, resources and shadowed package manager the
     * tests touch.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private View page;

    private void showPage(int index) {
        // Smooth scrolling is off and the main looper is idled, so page-change and fragment work
        // has run before the test reads any view.
        home.getWorkspace().setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openQuickEntry() {
        // setup runs create, start and resume; windowFocusChanged(true) then delivers window
        // focus, which those steps alone do not.
        home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        showPage(1);
        // Drops activities started while the home screen came up, so later getNextStartedActivity
        // calls see only what the clicks start.
        shadowOf(home).clearNextStartedActivities();
        // If several QuickEntryFragments exist, the last one's view is kept; page stays null when
        // none is found.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuickEntryFragment) {
                page = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int digit(int id) {
        // Robolectric's drawable shadow records the resource id the image was created from; the
        // clock test turns it back into an entry name.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void clockDateAndWeekdayGoWhereTheLocaleWantsThem() {
        // The time is read before and after opening the page, so a minute rolling over in between
        // still passes as long as the digits match one of the two.
        String before = new SimpleDateFormat("HHmm").format(new Date());
        openQuickEntry();
        String after = new SimpleDateFormat("HHmm").format(new Date());
        String shown = "";
        for (int id : new int[]{R.id.pe_h1, R.id.pe_h2, R.id.pe_m1, R.id.pe_m2}) {
            // Each entry name loses its first character, leaving one digit; at 09:41 the four
            // trimmed names join to "0941", which must equal before or after.
            shown += context.getResources().getResourceEntryName(digit(id)).substring(1);
        }
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), text(R.id.pe_date));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date()), text(R.id.pe_weak));

        // The default locale is saved and restored in finally, so later tests in the same JVM do
        // not run under the Chinese locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // Leaving page 1 and coming back makes the page redraw its date and weekday under the
            // new default locale.
            showPage(0);
            showPage(1);
            // The numeric month/day text is the same in both locales; only the weekday changes, to
            // a Chinese form starting with 周.
            assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), text(R.id.pe_date));
            assertTrue(text(R.id.pe_weak), text(R.id.pe_weak).startsWith("周"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shortcutsLaunchTheSavedAppElseTheDefaultElseOfferTheChooser() {
        // Both packages are registered before the activity is built, so the page can resolve them
        // when it is clicked.
        installApp("com.example.browser");
        installApp("com.google.android.apps.maps");
        // commit writes synchronously, so the saved browser package is stored before
        // openQuickEntry builds the page.
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.pref_key__launcher_chrome), "com.example.browser").commit();
        openQuickEntry();

        page.findViewById(R.id.pe_chrome).performClick();
        assertEquals("com.example.browser", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // No preference is saved for this shortcut, so the launched package is the installed maps
        // app the shortcut falls back to.
        page.findViewById(R.id.pe_gmps).performClick();
        assertEquals("com.google.android.apps.maps", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // With nothing installed that this shortcut can start, the click starts no activity and
        // shows a dialog holding the install button instead; idling lets the dialog appear.
        page.findViewById(R.id.pe_youtube).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_install_app));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Dismissed so the open dialog does not carry over into the music click.
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.pe_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The music entry starts no activity; it moves the workspace to page 2.
        assertEquals(2, home.getWorkspace().getCurrentItem());
    }

    /**
     * Registers the package with one activity, pkg + ".Main", filtered for MAIN/LAUNCHER, so
     * launcher queries for that package resolve to it.
     */
    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
