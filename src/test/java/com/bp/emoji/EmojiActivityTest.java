/*
 * Robolectric tests for the sticker-pack list screen, driven through its real views. The first
 * test starts EmojiActivity and waits for two pack rows. It checks their titles, counts and ADD
 * labels, then taps a title and reads the StickerPack parcelled into the started detail Intent.
 * The second installs a com.whatsapp package whose whitelist-check provider reports only pack "2"
 * as added. It checks that this row reads ADDED and starts nothing when tapped, while the other
 * row still opens the detail page. Both poll with waitFor, which idles the main looper between
 * checks so work posted to it can fill the list.
 */
package com.bp.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.StickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
public class EmojiActivityTest {

    @Test
    public void listsAssetPacksNotAddedAndTapOpensPack() throws Exception {
        EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_sticker_list);
        // Both counts are needed: the adapter can hold two items before layout has attached two
        // child rows, and the lookups below index children.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("Colour Dots", ((TextView) row.findViewById(R.id.sticker_pack_title)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.emoji_num)).getText().toString());
        assertEquals("ADD", ((TextView) row.findViewById(R.id.emoji_add_btn_text)).getText().toString());
        assertTrue(((android.view.ViewGroup) row.findViewById(R.id.emoji_preview_list)).getChildCount() > 0);
        assertEquals("Square Tiles", ((TextView) list.getChildAt(1).findViewById(R.id.sticker_pack_title)).getText().toString());
        assertEquals("ADD", ((TextView) list.getChildAt(1).findViewById(R.id.emoji_add_btn_text)).getText().toString());

        row.findViewById(R.id.sticker_pack_title).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiDetailActivity.class.getName(), next.getComponent().getClassName());
        // The pack travels under the extra key param_name; identifier "1" with 3 stickers matches
        // the first row, whose count label read "3".
        StickerPack pack = next.getParcelableExtra("param_name");
        assertEquals("1", pack.identifier);
        assertEquals(3, pack.stickers.size());
    }

    @Test
    public void packWhatsAppHasWhitelistedShowsAdded() throws Exception {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.whatsapp.provider.sticker_whitelist_check";
        provider.packageName = "com.whatsapp";
        provider.name = WhitelistProvider.class.getName();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        provider.applicationInfo = whatsApp.applicationInfo;
        whatsApp.providers = new ProviderInfo[]{provider};
        // The package is installed and the provider created for the same authority, so a resolver
        // query to com.whatsapp.provider.sticker_whitelist_check reaches WhitelistProvider.query.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Robolectric.buildContentProvider(WhitelistProvider.class).create(provider);

        EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_sticker_list);
        // Polls on the label text, not just the child count, so the assertion waits until the
        // whitelist answer has reached row 1.
        waitFor(() -> list.getChildCount() == 2
                && "ADDED".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.emoji_add_btn_text)).getText()));
        assertEquals("ADD", ((TextView) list.getChildAt(0).findViewById(R.id.emoji_add_btn_text)).getText().toString());

        list.getChildAt(1).findViewById(R.id.emoji_add_btn_text).performClick();
        // A tap on the ADDED row starts no activity, while a tap on row 0's ADD still opens
        // EmojiDetailActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(0).findViewById(R.id.emoji_add_btn_text).performClick();
        assertEquals(EmojiDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** WhatsApp's whitelist check: only pack "2" of this app has been added. */
    public static class WhitelistProvider extends ContentProvider {
        /**
         * Answers with one row in a single "result" column: 1 only when the authority query
         * parameter is this app's sticker provider and identifier is "2", else 0. For example,
         * authority=live.wallpaper.t910000536.stickercontentprovider with identifier=1 yields 0. A
         * missing parameter also yields 0, because equals is called on the constant and gets null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean added = "live.wallpaper.t910000536.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && "2".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Checks the condition before the first sleep, so a condition that is already true returns at
     * once. Each round asserts the 10000 ms deadline has not passed, sleeps 50 ms, then idles the
     * main looper so posted UI work runs. Once past the deadline it fails with "timed out".
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
