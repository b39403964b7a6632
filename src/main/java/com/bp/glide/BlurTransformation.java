/*
 * Blurs a bitmap cheaply by shrinking it eightfold and box-blurring the small copy; transform
 * returns that small bitmap, and the two passes of boxBlur (rows, then columns) make the blur. For
 * an 800x600 input the work is done on a 100x75 copy. equals, hashCode and updateDiskCacheKey all
 * depend only on the class id, so Glide treats every instance as the same transformation for
 * memory and disk caching.
 */
package com.bp.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs a loaded bitmap: it is scaled down by SAMPLING, box-blurred twice with RADIUS and drawn
 * back at full size by the image view.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.bp.glide.BlurTransformation";
    /**
     * Scale-down divisor per side: an 800 px wide bitmap is blurred at 100 px wide.
     */
    private static final int SAMPLING = 8;
    /**
     * Half width of the averaging window, so each output pixel averages up to 2 * 3 + 1 = 7
     * neighbours.
     */
    private static final int RADIUS = 3;

    public BlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least 1 pixel, so inputs narrower or shorter than 8 px still
        // get a 1 px row or column, e.g. a 5x40 input becomes 1x5.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so after both passes the final result is in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        // createScaledBitmap can hand back the input itself when the size does not change (a 1x1
        // input), and it may be immutable; in either case a mutable ARGB_8888 copy is written
        // instead of the source.
        Bitmap result = small.isMutable() && small != toTransform ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and the sum is divided by the real count: at
                // i = 0 only k = 0..3 are read, so count is 4, not 7.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = src[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit is set; a
                    // signed shift would give a negative value.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                dst[horizontal ? line * width + i : i * width + line] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
