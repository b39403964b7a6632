/*
 * Queries this app's sticker content provider through the application's ContentResolver and
 * compares its answers with the packaged assets. Metadata is read for all packs and for pack 1,
 * and stickers for pack 1. Raw files are streamed from stickers_asset URIs and compared byte for
 * byte with AssetManager's copies, and a file asked for under the wrong pack must be refused.
 */
package com.bp.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private static final String BASE = "content://live.wallpaper.t910000536.stickercontentprovider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersWhatsAppQueriesForAssetPacks() throws Exception {
        try (Cursor all = resolver.query(Uri.parse(BASE + "metadata"), null, null, null, null)) {
            assertEquals(2, all.getCount());
            // Position 1 is the second row, pack "2", with its tray icon file name and
            // image_data_version "1".
            all.moveToPosition(1);
            assertEquals("2", all.getString(all.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Square Tiles", all.getString(all.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray_squares.png", all.getString(all.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals("1", all.getString(all.getColumnIndexOrThrow("image_data_version")));
        }
        try (Cursor one = resolver.query(Uri.parse(BASE + "metadata/1"), null, null, null, null)) {
            // A pack id in the path narrows metadata to exactly that pack's row.
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("Colour Dots", one.getString(one.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Live Wallpaper", one.getString(one.getColumnIndexOrThrow("sticker_pack_publisher")));
        }
        try (Cursor stickers = resolver.query(Uri.parse(BASE + "stickers/1"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            stickers.moveToFirst();
            assertEquals("dot_1.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("\uD83D\uDD34", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }

        Uri sticker = StickerPackLoader.getStickerUri("1", "dot_2.webp");
        assertEquals(BASE + "stickers_asset/1/dot_2.webp", sticker.toString());
        assertArrayEquals(asset("1/dot_2.webp"), read(resolver.openInputStream(sticker)));
        assertArrayEquals(asset("2/tray_squares.png"), read(resolver.openInputStream(Uri.parse(BASE + "stickers_asset/2/tray_squares.png"))));
        // square_1.webp is asked for under pack 1 although it is not pack 1's file, so opening it
        // must throw FileNotFoundException. The empty catch is the passing path, and reaching fail
        // means the file was served.
        try {
            resolver.openInputStream(Uri.parse(BASE + "stickers_asset/1/square_1.webp"));
            fail("a file of another pack is served");
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Reads an asset by its path inside the app's assets; these are the reference bytes the
     * provider's streams must equal.
     */
    private static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    // Left open: closing a descriptor stream needs java.io opened to Robolectric, which this JVM does not do.
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies until read returns -1, writing only the n bytes each call filled, so a short last
        // chunk adds no stale buffer bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
