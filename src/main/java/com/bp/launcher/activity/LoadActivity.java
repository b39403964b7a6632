/*
 * Splash screen that prepares the desktop and then opens HomeActivity. onCreate copies the
 * notification-related extras, starts an animated loading image, and runs loadWallpaper, loadIcons
 * and loadDesktop in that order, skipping the wallpaper step when the intent says a wallpaper
 * exists. loadDesktop waits until the app list is loaded, requesting a reload if it is not, then
 * after 3 seconds shows a loaded interstitial or opens HomeActivity with the copied extras.
 */
package com.bp.launcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.core.config.AppConfig;
import com.bp.core.listener.AppListener;
import com.bp.display.AppListManager;
import com.bp.display.AssetFileResolver;
import com.bp.display.DefaultLayout;
import com.bp.display.DesktopLayout;
import com.bp.display.RewardManager;
import com.bp.launcher.model.App;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import org.cocos2dx.lib.R;

/**
 * 异步加载
 */
public class LoadActivity extends LauncherBaseActivity {

    private TextView loadingText;
    private ImageView loadingBg;
    public DesktopLayout desktopLayout;
    /**
     * These three values are copied from the launching intent and forwarded unchanged to
     * HomeActivity under the same keys.
     */
    private int notifyClickType;
    private int iconId;
    private String wallpaperPkgName;
    private InterstitialAd interstitialAd;

    /**
     * Finishing removes the splash from the back stack; the fade transition is applied right after
     * finish.
     */
    private void openHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("notify_click_type", notifyClickType);
        intent.putExtra("iconId", iconId);
        intent.putExtra("wallppaperPkgName", wallpaperPkgName);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void loadIcons() {
        setLoadingText(getString(live.wallpaper.t910000536.R.string.loading_icons));
        //加载默认icon包
        DefaultLayout.loadDefaultIconPack(this);
        loadDesktop();
    }

    private void loadWallpaper() {
        setLoadingText(getString(live.wallpaper.t910000536.R.string.loading_wallpaper));
        //加载默认壁纸
        AppUtils.setBitmapAsWallpaper(this, AssetFileResolver.loadAssetBitmap(this, "default_wallpaper.jpg"));
        loadIcons();
    }

    private void loadDesktop() {
        try {
            setLoadingText(getString(live.wallpaper.t910000536.R.string.loading_desktop));
            // If the app manager has already loaded, only the 3-second delay remains; otherwise a
            // listener waits for the apps and a reload is requested.
            if (AppConfig.getAppManager().loaded) {
                loadingBg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isLoaded() && NetworkUtils.isNetworkAvailable(LoadActivity.this)) {
                            if (AdFrequencyLimiter.isLimited()) return;
                            interstitialAd.show();
                        } else {
                            openHomeActivity();
                        }
                    }
                }, 3000);
            } else {
                AppListManager.getInstance(LoadActivity.this).addAppListener(new AppListener() {
                    @Override
                    public boolean onAppsLoaded(List<App> appList) {
                        Logger.verbose("app load finish");
                        // The delay is posted on loadingBg, so it runs on the UI thread after the
                        // apps are reported loaded.
                        loadingBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (interstitialAd != null && interstitialAd.isLoaded() && NetworkUtils.isNetworkAvailable(LoadActivity.this)) {
                                    if (AdFrequencyLimiter.isLimited()) return;
                                    interstitialAd.show();
                                } else {
                                    openHomeActivity();
                                }
                            }
                        }, 3000);
                        return true;
                    }
                });
                AppListManager.getInstance(LoadActivity.this).requestReload(101);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Posts the update to the UI thread so it can be called from loading callbacks; it does
     * nothing before loadingText is found.
     */
    public void setLoadingText(final String text) {
        if (loadingText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingText.setText(text);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and the layout inflation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(live.wallpaper.t910000536.R.layout.activity_load);
        RewardManager.getInstance().init();
        loadingText = (TextView) findViewById(live.wallpaper.t910000536.R.id.loading_content);
        loadingBg = (ImageView) findViewById(live.wallpaper.t910000536.R.id.loading_bg);
        desktopLayout = AppConfig.getDesktopLayout();
        ImageLoader.loadImage(LoadActivity.this, loadingBg, "file:///android_asset/" + "wheel.gif");

        Bundle bundle = getIntent().getExtras();
        // Each extra is read only when present, so missing ones keep their defaults of 0 or null.
        if (null != bundle) {
            if (bundle.containsKey("notify_click_type")) {
                notifyClickType = bundle.getInt("notify_click_type");
            }
            if (bundle.containsKey("iconId")) {
                iconId = bundle.getInt("iconId");
            }
            if (bundle.containsKey("wallppaperPkgName")) {
                wallpaperPkgName = bundle.getString("wallppaperPkgName");
            }
        }

        //先判断有无壁纸
        boolean hasWallpaper = (null != bundle) && (bundle.containsKey("hasWallpaper") && bundle
                .getBoolean("hasWallpaper"));
        // hasWallpaper is true only when the bundle has the key set to true; in that case the
        // default wallpaper is not applied.
        if (hasWallpaper) {
            loadIcons();
        } else {
            loadWallpaper();
        }
    }
}
