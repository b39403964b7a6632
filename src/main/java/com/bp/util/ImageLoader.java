/*
 * Static entry points for loading images into an ImageView. Some delegate to ImageLoadManager and
 * the rest build Glide requests directly. Only loadImage and loadRoundedImage catch exceptions;
 * the others let failures reach the caller.
 */
package com.bp.util;

import android.content.Context;
import android.widget.ImageView;

import com.bp.BpApplication;
import com.bp.glide.CornerTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import live.wallpaper.t910000536.R;

public class ImageLoader {


    public static void loadImage(Context context, ImageView imageView, String url) {
        try {
            com.bp.net.http.image.ImageLoadManager.getInstance().loadImage(context, imageView, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String url, int corner) {
        // A null view returns at once without reaching the manager.
        if (imageView == null) {
            return;
        }
        try {
            com.bp.net.http.image.ImageLoadManager.getInstance().loadRoundedImage(context, imageView, url, corner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBackground(ImageView imageView, String url) {
        com.bp.net.http.image.ImageLoadManager.getInstance().loadImageWithPlaceholder(BpApplication.getContext(), url, imageView, R.drawable.default_app_bg, R.drawable.default_app_bg, true);
    }


    public static void loadListItem(ImageView imageView, String url) {
        com.bp.net.http.image.ImageLoadManager.getInstance().loadImageWithPlaceholder(BpApplication.getContext(), url, imageView, R.drawable.bpic_default_app_list, R.drawable.bpic_default_app_list, true);
    }

    public static void loadCircleImage(ImageView imageView, String imageUrl) {
        // Glide.with on the application context ties the request to the app's lifetime rather than
        // to a screen, so it is not cancelled when the calling activity stops. DATA caches only
        // the downloaded source, and the result is cropped to a circle.
        Glide.with(BpApplication.getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop()
                .placeholder(R.drawable.bpic_default_app_list)
                .into(imageView);
    }

    public static void loadCachedImage(ImageView imageView, String url) {
        com.bp.net.http.image.ImageLoadManager.getInstance().loadImageSimple(BpApplication.getContext(), url, imageView, true);

    }
    public static void loadTransformedImage(Context context, ImageView imageView, String url, int corner) {
        // Center-crops first, then applies the rounded-corner transform with the given radius.
        // Placeholder and error share one drawable, and the request gets high priority. Glide is
        // bound to the passed context, so that context's lifecycle governs the load.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bpic_default_app_list)
                .error(R.drawable.bpic_default_app_list)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new CornerTransform(corner));

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
