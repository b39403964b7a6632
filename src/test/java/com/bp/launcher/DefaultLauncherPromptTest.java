/*
 * Checks the prompt asking the user to make this app the home app. The first test makes another
 * package the preferred home activity and follows the delayed guide popup, its link to the home
 * chooser, the single retry dialog on return, the interval gating on later resumes and the
 * fallback popup. The second test long-presses the browser shortcut and checks that its dialog
 * offers a store search or a move to another workspace page. assertDefaultAppsSettings holds the
 * intent shape that each settings link is expected to have.
 */
package com.bp.launcher;

import static com.bp.launcher.HomeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.display.SettingsManager;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.util.AppConstants;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultLauncherPromptTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void promptsWhileAnotherAppIsHomeAndOpensDefaultAppsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // A different package is set up as the home app, the state in which the test expects the
        // prompt.
        ComponentName other = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity has to exist before a filter can be attached to it. The checked exception
        // from addIntentFilterForActivity is wrapped because the test method declares none.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, home);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // MATCH_CATEGORY_EMPTY with a null set of alternatives makes the other component the
        // preferred handler for the HOME filter.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // No popup has appeared after two seconds, and the guide is showing two seconds later, so
        // it is posted with a delay between those two bounds.
        idle(2);
        assertNull(shadowOf(app).getLatestPopupWindow());
        idle(2);
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertNotNull(guide.getContentView().findViewById(R.id.ll_wallpaper));
        assertEquals(app.getString(R.string.set_home_tips, app.getString(R.string.app_name)),
                ((TextView) guide.getContentView().findViewById(R.id.launcher_tv)).getText().toString());
        // While the guide shows, the workspace background is black_50. Clicking the settings
        // button dismisses the guide and sets the background colour to 0, fully transparent.
        assertEquals(app.getColor(R.color.black_50), ((ColorDrawable) activity.getWorkspace().getBackground()).getColor());
        guide.getContentView().findViewById(R.id.button_settting_layout).performClick();
        assertFalse(guide.isShowing());
        assertEquals(0, ((ColorDrawable) activity.getWorkspace().getBackground()).getColor());
        assertDefaultAppsSettings(shadowOf(activity).getNextStartedActivity());

        // Back without a choice: the retry dialog after a second, once.
        controller.pause().resume();
        idle(2);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        retry.findViewById(R.id.btn_try).performClick();
        assertDefaultAppsSettings(shadowOf(activity).getNextStartedActivity());
        // Tapping retry turns the retry option off, so this dialog is offered once only.
        assertFalse(SettingsManager.getInstance().isLauncherRetryEnabled());

        // Later visits prompt again only once 30 interval units have passed.
        controller.pause().resume();
        // Right after the retry, a resume shows no new popup. getLatestPopupWindow still returns
        // the dismissed guide, which is why isShowing is checked.
        idle(4);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Moves the last prompt time back by 31 interval units, one more than the 30 required, so
        // the next resume prompts again.
        SettingsManager.getInstance().setLastLauncherDialogTime(System.currentTimeMillis() - 31 * AppConstants.INTERVAL_UNIT_MILLIS);
        controller.pause().resume();
        idle(4);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // Dismisses the guide so the fallback popup built next can be checked on its own.
        activity.launcherPrompt.dismissPopups();

        activity.launcherPrompt.showFallbackPopup();
        PopupWindow fallback = shadowOf(app).getLatestPopupWindow();
        assertTrue(fallback.isShowing());
        // The fallback popup lacks the wallpaper area the guide has, but opens the same settings.
        assertNull(fallback.getContentView().findViewById(R.id.ll_wallpaper));
        fallback.getContentView().findViewById(R.id.button_settting_layout).performClick();
        assertDefaultAppsSettings(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chooseAppDialogOffersChangeOrInstall() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.windowFocusChanged(true);
        HomeActivity activity = controller.get();
        View chrome = activity.findViewById(R.id.pe_chrome);
        // Each long press opens a new dialog. Install closes it and opens a store search by URL.
        chrome.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_install_app).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/search?q=chrome&c=apps", shadowOf(app).getNextStartedActivity().getDataString());

        chrome.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_app).performClick();
        // The change-app button moves the workspace to page 2.
        assertEquals(2, activity.getWorkspace().getCurrentItem());
    }

    private static void assertDefaultAppsSettings(Intent intent) {
        // Each settings link opens the system resolver with the HOME category, the chooser for the
        // home app.
        assertEquals(new ComponentName("android", "com.android.internal.app.ResolverActivity"), intent.getComponent());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }
}
