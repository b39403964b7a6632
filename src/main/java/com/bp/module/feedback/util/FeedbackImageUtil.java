package com.bp.module.feedback.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bp.global.base.app.AppContextHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The images picked for the feedback form: one JPEG per slot in the cache folder "feedback",
 * scaled down to at most MAX_SIZE pixels on the long side.
 */
public class FeedbackImageUtil {
    private static final int MAX_SIZE = 1280;

    private static File getDir() {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "feedback");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getImageFile(int slot) {
        return new File(getDir(), "feedback_" + slot + ".jpg");
    }

    /**
     * Copies the picked image into the slot's file; returns null when it cannot be read.
     */
    public static File saveImage(Uri uri, int slot) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = AppContextHolder.getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = AppContextHolder.getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        File file = getImageFile(slot);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    /**
     * Shows the file scaled to widthPx (the view's own size when 0). The slot files are rewritten
     * under the same name, so nothing is cached.
     */
    public static void loadImage(File file, int widthPx, ImageView imageView) {
        RequestBuilder<Drawable> request = Glide.with(imageView.getContext())
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop();
        if (widthPx > 0) {
            request = request.override(widthPx);
        }
        request.into(imageView);
    }

    public static void deleteImage(int slot) {
        File file = getImageFile(slot);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes every saved slot image.
     */
    public static void reset() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
