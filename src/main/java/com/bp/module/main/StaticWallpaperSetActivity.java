/*
 * Shows a preview of the still image named by the "img_url" extra and sets it as the device
 * wallpaper when the apply button is pressed. initData shows the image from its local cache file
 * if that file exists, and otherwise loads it from the URL. A click shows the loading overlay and,
 * one second later, applyWallpaper decodes the cached file or downloads and caches the image, then
 * passes the bitmap to WallpaperUtils.setWallpaperAsync. The nested callback hides the overlay on
 * the UI thread. On success it marks the wallpaper as applied and finishes with RESULT_OK, and
 * back or up navigation also return RESULT_OK once that flag is set.
 */
package com.bp.module.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import base.framework.mvp.BaseView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bp.BpApplication;
import com.bp.base.BaseMvpActivity;
import com.bp.callback.WallpaperCallback;
import com.bp.download.ImageLoader;
import com.bp.module.main.presenter.StaticWallpaperPresenter;
import com.bp.util.AppUtils;
import com.bp.util.ToastUtils;
import com.bp.util.WallpaperUtils;
import com.bp.widget.LoadRelativeLayout;
import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;

import live.wallpaper.t910000536.R;

public class StaticWallpaperSetActivity extends BaseMvpActivity<StaticWallpaperPresenter> implements BaseView {

    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;
    @BindView(R.id.btn_apply)
    Button btnApply;
    @BindView(R.id.pb_downloading)
    LoadRelativeLayout wallpaperloading;

    /**
     * Filled only in initData from the "img_url" extra and null when the extra is absent. It is
     * the key from which WallpaperUtils.getImagePath derives the cache file, both for the preview
     * and for the click handler.
     */
    private String imageUrl;
    /**
     * Set to true only by WallpaperSetCallback on success, and read by back and up navigation to
     * decide whether to report RESULT_OK.
     */
    private boolean wallpaperApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_static_wallpaper_set;
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.intro_set_wallpaper);
        }
    }

    @Override
    protected StaticWallpaperPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        // When the extras lack "img_url", imageUrl stays null and the empty check below returns
        // before any preview is loaded.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("img_url")) {
            imageUrl = bundle.getString("img_url");
            bundle.getBoolean("fromLauncher");
        }

        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Uses the same path derivation as applyWallpaper, so an image cached by an earlier apply
        // is shown from disk here.
        File imgFile = new File(WallpaperUtils.getImagePath(imageUrl));
        if (imgFile.exists()) {
            Glide.with(BpApplication.getContext()).load("file://" + imgFile.getAbsolutePath()).into(ivWallpaper);
        } else {
            com.bp.util.ImageLoader.loadCircleImage(ivWallpaper, imageUrl);
        }
    }

    @Override
    protected void initView() {
        setupActionBar();
    }

    /**
     * Sets the wallpaper from the cache file if it exists, and otherwise downloads the image
     * first. Either way the result arrives later through the callback and not through a return
     * value.
     */
    public void applyWallpaper(String imageUrl) {
        final String localPath = WallpaperUtils.getImagePath(imageUrl);
        // The callback holds the activity and overlay only through weak references, so a pending
        // async set does not keep them reachable.
        WallpaperSetCallback callback = new WallpaperSetCallback(this, wallpaperloading);

        File imgFile = new File(localPath);
        if (imgFile.exists()) {
            WallpaperUtils.setWallpaperAsync(getApplicationContext(), BitmapFactory.decodeFile(localPath), callback);
            // Returning here skips the download, so a cached image is never fetched again.
            return;
        }

        ImageLoader.loadImage(BpApplication.getContext(), imageUrl, new ImageLoader.ImageDownloadListener() {
            @Override
            public void onImageDownload(Bitmap bitmap) {
                // Creates the wallpaper cache directory before the bitmap is written out as a PNG.
                File dir = new File(BpApplication.getInstance().getWallpaperCachePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // fall back to the in-memory bitmap when it could not be cached on disk
                if (AppUtils.saveBitmapAsPng(bitmap, localPath)) {
                    // After a successful save the bitmap is decoded back from the file, so this
                    // branch matches the cached branch above.
                    WallpaperUtils.setWallpaperAsync(StaticWallpaperSetActivity.this.getApplicationContext(), BitmapFactory.decodeFile(localPath), callback);
                } else {
                    WallpaperUtils.setWallpaperAsync(StaticWallpaperSetActivity.this, bitmap, callback);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a successful apply, and otherwise the activity closes with
        // the default result.
        if (wallpaperApplied) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow ends the screen the same way back does, with the same result rule.
        if (item.getItemId() == android.R.id.home) {
            if (wallpaperApplied) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btn_apply)
    public void onViewClicked() {
        // The overlay is shown first, and the apply starts one second later on the UI thread
        // because View.postDelayed runs its Runnable there.
        wallpaperloading.setVisibility(View.VISIBLE);
        wallpaperloading.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyWallpaper(imageUrl);
            }
        }, 1000L);
    }

    /**
     * Wallpaper callbacks may arrive off the main thread, so each handler posts its work with
     * runOnUiThread and does nothing once the activity has been collected.
     */
    public static class WallpaperSetCallback implements WallpaperCallback {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<LoadRelativeLayout> layoutRef;

        public WallpaperSetCallback(Activity activity, LoadRelativeLayout layout) {
            this.activityRef = new WeakReference<>(activity);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onSetWallpaperSuccess() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutRef.get() != null) {
                            layoutRef.get().setVisibility(View.GONE);
                        }
                        // Only this activity type gets its flag, result and finish. For any other
                        // Activity the callback just hides the overlay.
                        if (activityRef.get() instanceof StaticWallpaperSetActivity) {
                            ((StaticWallpaperSetActivity) activityRef.get()).wallpaperApplied = true;
                            ((StaticWallpaperSetActivity) activityRef.get()).setResult(Activity.RESULT_OK);
                            ((StaticWallpaperSetActivity) activityRef.get()).finish();
                        }
                    }
                });
            }
        }

        @Override
        public void onSetWallpaperFailure() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutRef.get() != null) {
                            ToastUtils.show(R.string.hint_set_wallpaper_failure);
                            layoutRef.get().setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

}
