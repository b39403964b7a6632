/*
 * Wraps Glide calls behind one shared instance. Four loaders differ in placeholder, error image,
 * corner rounding and disk caching. pause and resume act on the request manager of the application
 * context.
 */
package com.bp.net.http.image;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.bp.BpApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Image loads into views through Glide, and a pause of the app's image requests while a list
 * scrolls.
 */
public class ImageLoadManager {
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pair each pause with a resume, since the paused requests do not load until resume is called.
     */
    public void pause() {
        Glide.with(BpApplication.getContext()).pauseRequests();
    }

    public void resume() {
        Glide.with(BpApplication.getContext()).resumeRequests();
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Corners rounded by 8 dp; placeholderRes shows while loading and on failure.
     */
    public void loadRoundedImage(Context context, ImageView imageView, String url, int placeholderRes) {
        // The radius is 8 dp in pixels, for example 22 at density 2.75 after truncation; Math.max
        // keeps it at least 1 px because RoundedCorners needs a positive radius.
        int radius = (int) (8 * Resources.getSystem().getDisplayMetrics().density);
        Glide.with(context).load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .transform(new RoundedCorners(Math.max(radius, 1)))
                .into(imageView);
    }

    /**
     * When diskCache is false, Glide's disk cache is skipped, so the image is fetched again unless
     * it is still in memory.
     */
    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderRes, int errorRes, boolean diskCache) {
        Glide.with(context).load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .diskCacheStrategy(diskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public void loadImageSimple(Context context, String url, ImageView imageView, boolean diskCache) {
        Glide.with(context).load(url)
                .diskCacheStrategy(diskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into(imageView);
    }
}
