package com.bp.display;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.Locale;

/**
 * Song helpers for the music page: the duration text and the album cover.
 */
public class MusicUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Milliseconds as m:ss, e.g. 185000 gives 3:05.
     */
    public static String formatDuration(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The album cover from the media store (by album, or by song when the album id is unknown);
     * null when there is none.
     */
    public static Bitmap getAlbumArt(Context context, long songId, long albumId) {
        Uri uri = albumId >= 0 ? ContentUris.withAppendedId(ALBUM_ART_URI, albumId)
                : Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
