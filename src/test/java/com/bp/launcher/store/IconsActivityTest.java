/*
 * Exercises the single-pack screen for the "ruby_1002" pack served by ContentServerRule. open
 * builds IconsActivity with an IconModel pointing at the server's zip and preview, and its
 * updateTime decides whether a stored copy of the pack still counts as current. The tests cover
 * the unpacked grid count, the lock mask and rewarded unlock, and applying the pack so a running
 * HomeActivity redraws its desktop icons. They also cover a fresh download when updateTime changes
 * and a truncated archive. install, icon, findCell and centre put apps on the desktop, find a cell
 * by label and sample its icon's middle pixel.
 */
package com.bp.launcher.store;

import static com.bp.launcher.store.IconStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.IconsActivity;
import com.bp.model.IconModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
public class IconsActivityTest {
    private static final int RUBY_17 = 0xff8e1f18; // colour of lwp_1002_17.png (Chrome's icon) in icon_pack2.zip
    private static final int RUBY_6 = 0xffc04137; // colour of lwp_1002_6.png (the dialer's icon)

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void downloadsUnlocksWithRewardedVideoAppliesAndHomeRedraws() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home screen is built first so it is running when the package-added broadcasts and
        // the icon-change broadcast arrive.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        install(app, "com.android.chrome", "Chrome");
        waitFor(() -> icon(home, "Chrome") != null);
        install(app, "com.android.dialer", "Phone");
        waitFor(() -> icon(home, "Phone") != null);

        IconsActivity activity = open(1700000000000L);
        RecyclerView grid = activity.findViewById(R.id.rv_icons);
        waitFor(() -> grid.getAdapter().getItemCount() == 26); // 27 files in the zip, the _bg one dropped
        View mask = activity.findViewById(R.id.icon_unlock_mask);
        View apply = activity.findViewById(R.id.bt_icon_apply);
        // Before unlocking, the mask covers the pack and Apply stays hidden.
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.GONE, apply.getVisibility());

        // Unlocking plays a rewarded video, so the mask goes away asynchronously and the test
        // polls for it.
        activity.findViewById(R.id.btn_unlock).performClick();
        waitFor(() -> mask.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, apply.getVisibility());

        // A second screen for the same pack and update time opens already unlocked, so the unlock
        // is kept.
        IconsActivity again = open(1700000000000L);
        assertEquals(View.GONE, again.findViewById(R.id.icon_unlock_mask).getVisibility());
        again.findViewById(R.id.bt_icon_apply).performClick();
        assertEquals("ruby_1002", SettingsManager.getInstance().getIconSeries());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The icon-change broadcast is the last one sent, after the chosen series is stored in
        // settings.
        assertEquals("action_icon_change", sent.get(sent.size() - 1).getAction());
        waitFor(again::isFinishing); // at once, or when the interstitial closes
        // Both desktop icons must be redrawn from the pack's images, checked by their centre pixel
        // colours.
        waitFor(() -> centre(icon(home, "Chrome")) == RUBY_17 && centre(icon(home, "Phone")) == RUBY_6);
    }

    @Test
    public void packUpdatedOnTheServerIsDownloadedAgain() throws Exception {
        IconsActivity first = open(1700000000000L);
        RecyclerView grid = first.findViewById(R.id.rv_icons);
        waitFor(() -> grid.getAdapter().getItemCount() == 26);
        // Deleting one unpacked image leaves the stored copy with 25 files.
        new File(IconStorage.getIconDirPath("ruby_1002"), "lwp_1002_1.png").delete();

        IconsActivity same = open(1700000000000L);
        // With the same updateTime the stored pack is reused without downloading, so 25 items show
        // at once with no wait.
        assertEquals(25, ((RecyclerView) same.findViewById(R.id.rv_icons)).getAdapter().getItemCount());

        // A newer updateTime makes the pack download and unpack again, restoring 26 items.
        IconsActivity updated = open(1800000000000L);
        RecyclerView updatedGrid = updated.findViewById(R.id.rv_icons);
        waitFor(() -> updatedGrid.getAdapter().getItemCount() == 26);
    }

    @Test
    public void archiveThatDoesNotUnzipEndsTheLoading() throws Exception {
        byte[] zip = Files.readAllBytes(new File(server.getDataDir(), "files/icon_pack2.zip").toPath());
        // Only the first half of the served archive's bytes is kept, so a 1000-byte zip becomes
        // 500 bytes that cannot be unzipped.
        Files.write(new File(server.getDataDir(), "files/icon_pack2.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        IconsActivity activity = open(1700000000000L);
        waitFor(activity::isFinishing);
        // A failed unzip still closes the loading dialog and finishes the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private IconsActivity open(long updateTime) {
        IconModel model = new IconModel();
        model.iconId = 1002;
        model.title = "Ruby Icons";
        model.typeName = "ruby";
        // Both paths point at the rule's server, so each test downloads from its own data
        // directory.
        model.resourcePath = server.url("/files/icon_pack2.zip");
        model.previewPath = server.url("/files/icon_preview2.png");
        model.updateTime = updateTime;
        model.level = 1;
        return Robolectric.buildActivity(IconsActivity.class, new Intent().putExtra("iconModel", model)).setup().get();
    }

    /** An app installed while the launcher runs: the launcher puts it on the desktop. */
    private static void install(Application app, String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // The launcher activity is pkg + ".Main", filtered for MAIN/LAUNCHER, so the launcher can
        // list the app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // nonLocalizedLabel is the label the package manager reports, so the desktop cell shows
        // this text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        // A package-added broadcast with a package: URI tells the running launcher about the app,
        // as a real install would.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private static Drawable icon(HomeActivity home, String label) {
        View cell = findCell(home.getWindow().getDecorView(), label);
        // Null until a cell with that label is on screen, which lets waitFor keep polling.
        return cell == null ? null : ((ImageView) cell.findViewById(R.id.home_item_icon)).getDrawable();
    }

    /** The colour at the icon's centre; 0 (blank) when it is not a bitmap. */
    private static int centre(Drawable icon) {
        if (!(icon instanceof BitmapDrawable) || ((BitmapDrawable) icon).getBitmap() == null) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) icon).getBitmap();
        // Integer halves pick the middle pixel; a 48×48 bitmap is sampled at (24, 24).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static View findCell(View view, String text) {
        TextView label = view.findViewById(R.id.home_item_label);
        // A cell is the view whose direct child is a label with exactly this text; the parent
        // check stops outer containers from matching, since their findViewById also reaches the
        // label.
        if (label != null && label.getParent() == view && text.contentEquals(label.getText())) {
            return view;
        }
        // Depth-first search over children in order; the first matching cell wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
