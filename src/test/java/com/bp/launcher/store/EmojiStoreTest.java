/*
 * Checks the emoji list screen against the local content server from ContentServerRule. Tabs and
 * pages load, picking an emoji puts it at the head of the recent list and opens a share popup, and
 * the popup's "More" target sends the emoji file through the system chooser. grid finds the page
 * fragment for a category id. The shared waitFor polls while idling the main looper, because
 * loading and downloading finish off the main thread.
 */
package com.bp.launcher.store;

import static com.bp.launcher.store.IconStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bp.display.EmojiStore;
import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.EMOJListActivity;
import com.bp.launcher.fragment.EmojiFragment;
import com.google.android.material.tabs.TabLayout;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import live.wallpaper.t910000536.R;

/**
 * The tall screen qualifier gives each grid room to lay out its items as children, which the
 * child-count checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class EmojiStoreTest {
    /**
     * A new rule instance per test serves the category and emoji data the activity fetches.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void categoriesPickGoesToRecentsAndIsSharedThroughTheChooser() throws Exception {
        EMOJListActivity activity = Robolectric.buildActivity(EMOJListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.emoji_tabs);
        ViewPager pager = activity.findViewById(R.id.emoji_vp);
        // Waits for three tabs and for the Smiles page, category id 1, to show its two emoji.
        waitFor(() -> tabs.getTabCount() == 3 && grid(activity, 1) != null && grid(activity, 1).getChildCount() == 2);
        assertEquals(1, pager.getCurrentItem()); // recent, Smiles, Animals: Smiles first
        grid(activity, 1).getChildAt(1).performClick(); // Wink
        assertEquals("Wink", EmojiStore.getInstance().getRecentList().get(0).title);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView targets = popup.getContentView().findViewById(R.id.rv_share);
        // Share targets load asynchronously; with this data only the "More" entry appears.
        waitFor(() -> targets.getChildCount() == 1);
        View more = targets.getChildAt(0);
        assertEquals("More", ((TextView) more.findViewById(R.id.tv_share_label)).getText().toString());
        // a tap does nothing until the emoji is downloaded
        waitFor(() -> {
            more.performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the file URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("live.wallpaper.t910000536.fileprovider", stream.getAuthority());
        // read returns -1 only at end of stream, so a result of 0 or more shows the shared URI
        // opens to a non-empty file.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream).read() >= 0);

        tabs.getTabAt(0).select();
        // The recent tab is category -1 and now holds the one picked emoji; tab 2 is Animals with
        // two.
        waitFor(() -> grid(activity, -1) != null && grid(activity, -1).getChildCount() == 1);
        tabs.getTabAt(2).select();
        waitFor(() -> grid(activity, 2) != null && grid(activity, 2).getChildCount() == 2);
    }

    /** The grid of the emoji page of category id (-1: recent). */
    private static RecyclerView grid(EMOJListActivity activity, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments whose view exists match, so null means the page is not created yet
            // and waitFor keeps polling.
            if (f instanceof EmojiFragment && f.getArguments().getInt("id") == id && f.getView() != null) {
                return f.getView().findViewById(R.id.emoji_rv);
            }
        }
        return null;
    }
}
