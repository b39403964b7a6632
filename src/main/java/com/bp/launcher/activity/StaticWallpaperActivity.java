/*
 * Shows one static wallpaper passed in the launching intent under "wallpapermodel", loads its
 * bitmap in the background from guidePath and reveals the apply button once the bitmap is ready.
 * Applying sets the bitmap as the system wallpaper, saves the local path and broadcasts
 * "action_wallpaper_change"; if the load fails, the page closes.
 */
package com.bp.launcher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.callback.BitmapCallback;
import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.model.WallpaperModel;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.google.android.gms.ads.InterstitialAd;

import live.wallpaper.t910000536.R;

public class StaticWallpaperActivity extends LauncherBaseActivity {
    private WallpaperModel wallpaperModel;
    private Bitmap wallpaperBitmap;

    private ImageView wallpaperView;
    private TextView applyButton;

    /**
     * Set to true on the first tap and never cleared here, so each instance applies the wallpaper
     * at most once.
     */
    private volatile boolean applying = false;
    private InterstitialAd interstitialAd;
    private boolean showAdOnApply = false;
    private boolean finishOnApply = false;

    @Override
    public void onBackPressed() {
        finishPage();
    }

    private void applyWallpaper() {
        // The apply event is logged only when the model has a non-empty package name; the
        // wallpaper is set either way.
        if (wallpaperModel != null && !TextUtils.isEmpty(wallpaperModel.pkgName)) {
            EventTracker.logEvent("L_Theme_Center", "Static_Apply", wallpaperModel.pkgName, 0);
        }
        // The path is stored and the change broadcast only if setting the wallpaper succeeds.
        if (AppUtils.setBitmapAsWallpaper(getContext(), wallpaperBitmap)) {
            // Saves the local path for the same guidePath the bitmap was loaded from.
            SettingsManager.getInstance().setWallpaperPath(IconStorage.getLocalPath(wallpaperModel.guidePath));
            Intent intent = new Intent();
            intent.setAction("action_wallpaper_change");
            sendBroadcast(intent);

            Toast.makeText(getContext(), R.string.hint_set_wallpaper_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.hint_set_wallpaper_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        // With no extras, no "wallpapermodel" key or a null parcel, onCreate returns without
        // setting a layout or starting the load.
        if (bundle != null && bundle.containsKey("wallpapermodel")) {
            wallpaperModel = bundle.getParcelable("wallpapermodel");
            if (wallpaperModel == null) {
                return;
            }

            setContentView(R.layout.activity_static_wallpaper);
            wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);
            applyButton = (TextView) findViewById(R.id.bt_wallpaper_apply);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps return here before any work, because the flag is set before
                    // applyWallpaper runs.
                    if (applying) {
                        return;
                    }
                    applying = true;
                    applyWallpaper();

                    if (showAdOnApply) {
                        // When the limiter blocks the ad, this return also skips the finish checks
                        // below, so the page stays open.
                        if (AdFrequencyLimiter.isLimited()) {
                            return;
                        }
                        interstitialAd.show();
                    }
                    if (finishOnApply) {
                        finishPage();
                    }
                    // A still-loading interstitial closes the page right after applying.
                    if (interstitialAd != null && interstitialAd.isLoading()) {
                        finishPage();
                    }
                }
            });
            // Both callbacks switch to the UI thread before touching views; the apply button is
            // made visible only on success, once wallpaperBitmap is set.
            AppUtils.loadBitmapAsync(this, wallpaperModel.guidePath, new BitmapCallback() {
                @Override
                public void onLoadFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Toast.makeText(StaticWallpaperActivity.this, "Load Wallpaper Failure", Toast.LENGTH_SHORT).show();
                            // On failure the user gets a toast and the page closes, so the apply
                            // button is never shown.
                            finishPage();
                        }
                    });
                }

                @Override
                public void onLoadSuccess(Bitmap bmp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            wallpaperBitmap = bmp;
                            wallpaperView.setImageBitmap(bmp);
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }

    }
}
