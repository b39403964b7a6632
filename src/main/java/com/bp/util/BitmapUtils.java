package com.bp.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Returns a copy scaled to width x height, or the bitmap itself when it already has that size
     * or cannot be scaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
