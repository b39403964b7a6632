/*
 * Installs two apps in the social category so that a Social folder appears on the workspace, then
 * opens that folder as a popup. The test checks the title, launches one of the folder's apps, and
 * waits for three recommended items from the content server. It then checks the theme detail page
 * that one recommendation opens, and that a click on the popup's own view closes it.
 */
package com.bp.launcher;

import static com.bp.launcher.HomeActivityTest.find;
import static com.bp.launcher.HomeActivityTest.idle;
import static com.bp.launcher.HomeActivityTest.install;
import static com.bp.launcher.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.widget.FolderPopupView;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.ThemeDetailActivity;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void folderShowsItsAppsAndRecommendedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both apps carry CATEGORY_SOCIAL, and the test expects them grouped under a folder
        // labelled Social.
        install(app, "com.whatsapp", "WhatsApp", ApplicationInfo.CATEGORY_SOCIAL);
        install(app, "com.facebook.katana", "Facebook", ApplicationInfo.CATEGORY_SOCIAL);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The folder cell appears only after the apps have loaded, so waitFor polls for it.
        waitFor(() -> find(home.getWorkspace(), "Social") != null);
        find(home.getWorkspace(), "Social").performClick();
        idle(1);

        // The folder opens as the latest popup window, whose content view is the folder view
        // itself.
        View folder = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(folder instanceof FolderPopupView);
        assertEquals("Social", ((TextView) folder.findViewById(R.id.tv_folder_title)).getText().toString());
        RecyclerView apps = folder.findViewById(R.id.rv_folder_items);
        waitFor(() -> find(apps, "WhatsApp") != null && find(apps, "Facebook") != null);
        find(apps, "WhatsApp").performClick();
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        RecyclerView more = folder.findViewById(R.id.rl_more);
        // Waits for all three recommendations, including the forest wallpaper, before the bottom
        // section is expected to be visible.
        waitFor(() -> more.getAdapter().getItemCount() == 3 && find(more, "Forest Live Wallpaper") != null);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.folder_bottom).getVisibility());
        find(more, "Forest Live Wallpaper").performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the type as the int extra theme_type, 5 here, and the whole
        // ThemeBean as a parcelable whose pkgName names the wallpaper.
        assertEquals(5, detail.getIntExtra("theme_type", 0));
        assertEquals("lwp.sample.forest", ((ThemeBean) detail.getParcelableExtra("theme_info")).pkgName);

        // A click on the popup's root view closes the folder.
        folder.performClick();
        assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
    }
}
