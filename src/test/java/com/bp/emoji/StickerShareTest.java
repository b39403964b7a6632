/*
 * Tests sharing one sticker from the detail screen of pack 1. Tapping a grid cell opens a dialog
 * and copies the sticker's asset to share/ in the external cache. The share button wraps an image
 * SEND in a chooser carrying a FileProvider URI, and the send button targets com.whatsapp once
 * that package is installed. Before each test the FileProvider is created again against this
 * test's directories, so its URIs resolve to the files the test reads.
 */
package com.bp.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
public class StickerShareTest {

    private static final String AUTHORITY = "live.wallpaper.t910000536.fileprovider";

    private final Context context = RuntimeEnvironment.getApplication();

    // FileProvider keeps its roots in a static cache; each Robolectric test has new temp dirs.
    @Before
    public void freshFileProviderRoots() throws Exception {
        // Clearing sCache by reflection drops roots computed for an earlier test's temp
        // directories. The provider is then created from the manifest entry, looked up with
        // GET_META_DATA because FileProvider reads its path configuration from that meta-data.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    @Test
    public void tappedStickerIsCachedAndSharedOrSentToWhatsApp() throws Exception {
        Intent open = new Intent(context, EmojiDetailActivity.class);
        open.putExtra("param_name", StickerPackLoader.loadStickerPack(context, 1));
        EmojiDetailActivity activity = Robolectric.buildActivity(EmojiDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rv_sticker_list);

        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.detail_share_sticker)).getDrawable());
        // The cached copy must match the asset byte for byte; it is the file the share and send
        // URIs point at.
        File cached = new File(activity.getExternalCacheDir(), "share/dot_1.webp");
        try (InputStream asset = context.getAssets().open("1/dot_1.webp")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(cached.toPath()));
        }

        dialog.findViewById(R.id.detail_share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        // Querying the shared URI goes through FileProvider. A display name of dot_1.webp and the
        // cached file's length show that the URI maps to that cached file.
        try (Cursor shared = context.getContentResolver().query(uri, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("dot_1.webp", shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(cached.length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        dialog.findViewById(R.id.detail_send_btn).performClick();
        // Without a com.whatsapp package, the send button shows this toast.
        assertEquals("You haven't installed WhatsApp yet", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        // Back is pressed before the third cell is tapped, and that cell's dialog is then taken as
        // the latest one.
        activity.onBackPressed();
        grid.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_send_btn).performClick();
        Intent toWhatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toWhatsApp.getAction());
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        // FileProvider puts the external-cache root's name in the path, so the cached
        // share/dot_3.webp becomes external_cache/share/dot_3.webp under the authority.
        assertEquals(Uri.parse("content://" + AUTHORITY + "/external_cache/share/dot_3.webp"),
                toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
