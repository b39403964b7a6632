/*
 * Shows one icon pack as a five-column grid and lets the user apply it as the launcher's icon
 * series. onCreate reads the pack model from the launching intent and marks the pack free when its
 * local level is 0; otherwise it is locked behind a rewarded video. It then builds the views and
 * either reuses the unpacked files on disk or downloads and unzips the pack before filling the
 * grid. The iconFiles list is shared with the adapter, so it is refilled in place and the adapter
 * is then notified. For locked packs, the unlock button, the rewarded-ad callbacks and
 * unlockDiyResource coordinate through the isUnlockClicked, isRewardAdLoaded, isLoadFailed and
 * isRewardEarned flags.
 */
package com.bp.launcher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.ads.AdConfig;
import com.bp.ads.AdLoader;
import com.bp.display.IconStorage;
import com.bp.display.RewardManager;
import com.bp.display.SettingsManager;
import com.bp.launcher.adapter.IconAdapter;
import com.bp.model.IconModel;
import com.bp.net.download.client.DownloadListener;
import com.bp.net.download.client.ZipResourceDownloader;
import com.bp.net.http.task.DownloadTask;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.bp.util.ZipUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class IconsActivity extends LauncherBaseActivity implements View.OnClickListener {

    /**
     * Pack descriptor taken from the "iconModel" intent extra; its series name keys the disk
     * directory, the cached update time, the zip name and the reward unlock.
     */
    private IconModel iconModel;
    /**
     * Passed by reference to IconAdapter, so loadIconFiles must clear and refill this same list
     * rather than replace it, followed by notifyDataSetChanged.
     */
    private List<File> iconFiles = new ArrayList<>();
    private IconAdapter iconAdapter;
    private RecyclerView iconList;
    private TextView applyButton;
    /**
     * Directory holding the unzipped pack, resolved by IconStorage from the series name.
     */
    private File iconDir;
    private InterstitialAd interstitialAd;
    /**
     * True when the local level is 0; isRewardAvailable then returns false, so the unlock mask is
     * hidden, and only free packs may show the interstitial on apply.
     */
    private boolean isFree;
    private TextView titleView;
    /**
     * When set, applying the pack skips the interstitial and closes the page directly.
     */
    private boolean fromNotify; // opened from a notification

    //unlock views and logic
    private ViewGroup unlockMask;
    /**
     * Set only by onRewardedVideoCompleted and read when the video closes, to choose between
     * unlocking and finishing.
     */
    private boolean isRewardEarned;
    /**
     * Records that the user pressed unlock, so the load callbacks can play the ad or reveal the
     * apply button once loading resolves.
     */
    private boolean isUnlockClicked = false;
    /**
     * Once the rewarded ad fails to load, pressing unlock just hides the mask and shows the apply
     * button.
     */
    private boolean isLoadFailed = false;
    private boolean isRewardAdLoaded = false;
    /**
     * Waiting dialog shown when unlock is pressed before the ad is ready; dismissed by the load,
     * fail or left-application callbacks.
     */
    private ProgressDialog loadingDialog;
    private RewardedVideoAd rewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_icon_grid);

        // Without the "iconModel" extra, onCreate stops after setting the layout, so no views,
        // handlers or downloads are set up.
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("iconModel")) {
            return;
        }
        iconModel = extras.getParcelable("iconModel");
        fromNotify = extras.getBoolean("from_notify", false);
        if (iconModel == null) {
            return;
        }
        iconDir = new File(IconStorage.getIconDirPath(iconModel.getSeriesName()));
        Logger.debug("icons file path is " + iconDir.getAbsolutePath());
        if (iconModel != null) {
            // The rewarded ad is requested up front so it may already be loaded when the user
            // presses unlock.
            if (iconModel.getLocalLevel() != 0) {
                isFree = false;
                loadRewardedAd();
            } else {
                isFree = true;
            }
            // Views must exist before checkIconCache, which notifies the adapter, and before
            // updateUnlockView, which toggles unlockMask and applyButton.
            initViews();
            initUnlockViews();
            initBackButton();
            // When the cache is missing or stale, the download path calls updateUnlockView itself
            // after unzipping.
            if (!checkIconCache(iconDir, iconModel.updateTime)) {
                downloadIcons(iconModel.resourcePath);
            } else {
                // unlock views refresh
                updateUnlockView();
            }
            // Loaded for every pack, but initViews only shows it for free packs.
            loadInterstitialAd();

        } else {
            finishPage();
        }
    }

    private void initUnlockViews() {
        unlockMask = (ViewGroup) findViewById(R.id.icon_unlock_mask);
        TextView unlockTip = (TextView) findViewById(R.id.tv_lock);
        unlockTip.setText(R.string.video_to_unlock_icons);
        findViewById(R.id.btn_unlock).setOnClickListener(this);
        findViewById(R.id.btn_giv_up).setOnClickListener(this);
    }


    private void initBackButton() {
        findViewById(R.id.icon_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    /**
     * 检查icon缓存，并加载iconFiles
     *
     * @param file
     * @return true如果有该icon包的资源，并未修改
     */
    private boolean checkIconCache(final File file, long updateTime) {
        Logger.debug("icons check update time=" + iconModel.updateTime + "|seriesName" + iconModel.getSeriesName());
        // A directory with at least one entry counts as a cached pack.
        if (file.exists() && file.list().length > 0) {
            long icon_update_time = CachePreferences.getLong(IconsActivity.this, iconModel.getSeriesName(), 0);
            // A stored time of 0 means none was recorded and the files are accepted; for example
            // stored 100 with model 120 is stale, while stored 0 with model 120 uses the files.
            if (icon_update_time != 0 && icon_update_time != updateTime) {
                //文件不能用了
                Logger.info("icons file is invalid delete dir path is " + file.getAbsolutePath());
                Logger.info("icons file is cache update time is" + icon_update_time + "\n" + " " +
                        "item update time is " + updateTime);
                // Stale files are deleted and downloaded again only while online; offline, the
                // pack on disk is shown.
                if (NetworkUtils.isNetworkAvailable(this) && file.isDirectory()) {
                    for (File deleteFile : file.listFiles()) {
                        if (deleteFile != null && deleteFile.isFile()) {
                            deleteFile.delete();
                        }
                    }
                    // The directory is removed after its files, and false makes onCreate download
                    // the pack again.
                    file.delete();
                    return false;
                }
            } else {
                Logger.info("icons file is valid path is " + file.getAbsolutePath());
            }
            // Reached both for a valid cache and for a stale pack while offline, so the grid is
            // filled in either case.
            loadIconFiles(file);
            iconAdapter.notifyDataSetChanged();
            return true;
        } else {
            Logger.info("icons file not exit finish path is " + file.getAbsolutePath());
            return false;
        }
    }

    /**
     * Shows the loading indicator, downloads the zip into the app cache path as "<series>.zip",
     * and unpacks it into iconDir when the download completes.
     */
    private DownloadTask downloadIcons(String path) {
        showLoading(getString(R.string.loading_icon));
        final File zipFile = new File(BpApplication.cachePath, iconModel.getSeriesName() + ".zip");
        return ZipResourceDownloader.download(path, zipFile, new DownloadListener() {
            @Override
            public void onFailure() {
                // With no files to show, a failed download closes the activity.
                hideLoading();
                IconsActivity.this.finish();
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int netSpeedDivLoading, String startPos, String endPos) {
                // Logs progress as a fraction; for example 512 of 2048 bytes logs 0.25.
                Logger.verbose("progress: = " + ((double) currentSize / (double) totalSize));
            }

            @Override
            public void onStart(String name) {
                Logger.verbose("on start");
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onComplete() {
                // The target path is given a trailing separator so entries are unpacked inside
                // iconDir.
                if (ZipUtils.unzip(zipFile.getAbsolutePath(), iconDir.getAbsolutePath() + File.separator)) {
                    Logger.verbose("unzip finish !");
                    // The update time is stored only after a successful unzip, so the next
                    // checkIconCache treats these files as current.
                    CachePreferences.putLong(IconsActivity.this, iconModel.getSeriesName(), iconModel.updateTime);
                    // The file list is filled on the UI thread, with the adapter refresh, so the
                    // grid never reads it while it is refilled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadIconFiles(iconDir);
                            hideLoading();
                            iconAdapter.notifyDataSetChanged();
                            updateUnlockView();
                        }
                    });
                } else {
                    Logger.verbose("unzip failed !");
                    // An unzip failure reuses the download-failure path, which hides loading and
                    // closes the page.
                    onFailure();
                }
                // The zip is deleted after every unzip attempt, whether it succeeded or failed.
                zipFile.delete();
            }
        });
    }


    private void initViews() {
        initUnlockViews();

        titleView = (TextView) findViewById(R.id.icon_tv_title);
        titleView.setText(iconModel.title);
        iconList = (RecyclerView) findViewById(R.id.rv_icons);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        iconAdapter = new IconAdapter(iconFiles);
        iconList.setAdapter(iconAdapter);
        iconList.setLayoutManager(layoutManager);
        applyButton = (TextView) findViewById(R.id.bt_icon_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("L_Theme_Center", "Icon_Apply", iconModel.getSeriesName(), 0L);
                // The chosen series is saved first, then the "action_icon_change" broadcast
                // announces the change to any registered receiver.
                SettingsManager.getInstance().setIconSeries(iconModel.getSeriesName());
                Logger.verbose("icon used " + iconModel.getSeriesName());
                Intent intent = new Intent();
                intent.setAction("action_icon_change");
                sendBroadcast(intent);

                AppUtils.showWallpaperToast(getApplicationContext(), R.string.hint_set_wallpaper_success);

                // The interstitial is shown only for a free pack not opened from a notification,
                // when the ad is loaded, the device is online and the limiter allows it; its
                // onAdClosed then finishes the page.
                if (!fromNotify && isFree && interstitialAd != null && interstitialAd.isLoaded() && NetworkUtils.isNetworkAvailable(getContext())
                        && !AdFrequencyLimiter.isLimited()) {
                    interstitialAd.show();
                } else {

                    finishPage();
                }

            }
        });
    }

    /**
     * Keeps only names ending in ".png" that contain none of "file", "bg" or "svg"; for example
     * "phone.png" is kept, while "bg_main.png" is dropped.
     */
    private void loadIconFiles(File dir) {
        File[] files = dir.listFiles();
        // Cleared before refilling so repeated loads do not duplicate entries in the shared list.
        iconFiles.clear();
        // listFiles returns null for a missing or non-directory path; the loop then throws, the
        // catch logs it, and the list stays empty.
        try {
            for (File item : files) {
                if (item.getName().endsWith(".png") && !item.getName().contains("file") && !item.getName().contains("bg") && !item.getName().contains("svg")) {
                    iconFiles.add(item);
                    Logger.verbose("icon path :" + item.getAbsolutePath());
                } else {
                    Logger.warn("drop icon : " + item.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = AdLoader.loadInterstitial(BpApplication.getContext(), getString(R.string.icon_interstitial_ad_id), new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.verbose("ads --> onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad completes the apply flow started in initViews by ending the page.
                finishPage();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.verbose("ads --> onAdFailedToLoad：" + errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.verbose("ads --> onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.verbose("ads --> onAdOpened");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unlock:
                // Unlocking only applies to a locked pack with rewards enabled in settings;
                // otherwise a toast is shown.
                if (isRewardAvailable()) {
                    isUnlockClicked = true;
                    // After a failed ad load, the mask is removed and the apply button shown
                    // without recording an unlock in RewardManager.
                    if (isLoadFailed) {
                        unlockMask.setVisibility(View.GONE);
                        applyButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A loaded ad plays at once if the device is online; when the frequency
                    // limiter blocks it, the press does nothing.
                    if (isRewardAdLoaded && rewardedVideoAd != null && NetworkUtils.isNetworkAvailable(getContext())) {
                        if (AdFrequencyLimiter.isLimited()) return;
                        rewardedVideoAd.show();

                    } else {
                        // When the ad is not ready yet, a dialog is shown. onRewardedVideoAdLoaded
                        // plays the ad and dismisses the dialog once loading finishes, because
                        // isUnlockClicked is now set.
                        showLoadingDialog();
                    }
                } else {
                    showToast("error: rewarded video 01", Toast.LENGTH_SHORT);
                }
                break;
            // Giving up closes the page without applying.
            case R.id.btn_giv_up:
                finishPage();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The rewarded ad is paused, resumed and destroyed along with the activity lifecycle.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
    }

    private void loadRewardedAd() {
        if (isRewardAvailable()) {
            // Offline, no ad instance is created and rewardedVideoAd stays null.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                return;
            }
            // Cleared before each load so a reward from an earlier video is not reused.
            isRewardEarned = false;
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Logger.debug("RewardedVideo -->  onRewarded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoAdLoaded");
                    isRewardAdLoaded = true;
                    // If the user pressed unlock while the ad was loading, the ad plays now and
                    // the waiting dialog is dismissed.
                    if (isUnlockClicked) {
                        if (AdFrequencyLimiter.isLimited()) return;
                        rewardedVideoAd.show();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoCompleted");
                    // The reward counts only when the video completes; onRewarded just logs.
                    isRewardEarned = true;
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Logger.debug("RewardedVideo -->  onRewardedVideoAdFailedToLoad");
                    isLoadFailed = true;
                    // If the user is waiting, the dialog is closed and the apply button is
                    // revealed, so a load failure does not block applying.
                    if (isUnlockClicked) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        unlockMask.setVisibility(View.GONE);
                        applyButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoAdLeftApplication");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoAdClosed");
                    // Closing the video, whether it finished or not, is where the unlock outcome
                    // is decided.
                    unlockDiyResource();
                }

                @Override
                public void onRewardedVideoStarted() {
                    Logger.debug("RewardedVideo -->  onRewardedVideoStarted");
                }
            });
            String adId = getString(R.string.icon_reward_ad_id);
            AdConfig.registerAdUnit(adId, 4);
            rewardedVideoAd.loadAd(
                    adId,
                    new AdRequest.Builder().build());
        }
    }

    private void showLoadingDialog() {
        // An indeterminate, cancelable dialog; touching outside does not cancel it, while the back
        // key can.
        loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_video), true, true);

        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void updateUnlockView() {
        // The mask appears only for a locked pack with rewards enabled while online; offline, a
        // locked pack shows the apply button directly.
        if (isRewardAvailable() && NetworkUtils.isNetworkAvailable(getContext())) {
            unlockMask.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
        } else {
            unlockMask.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the pack is not free and rewards are enabled in SettingsManager.
     */
    private boolean isRewardAvailable() {
        boolean hasReward = false;
        if (SettingsManager.getInstance().isRewardEnabled()) {
            hasReward = true;
        }
        return !isFree && hasReward;
    }

    /**
     * When the video was watched to completion, RewardManager records the unlock for the series
     * and the apply button replaces the mask; otherwise a toast is shown and the page closes.
     */
    private synchronized void unlockDiyResource() {
        Logger.debug("RewardedVideo --> unlockDiyResource isPlayEnd=" + isRewardEarned + " isLoadFail=" + isLoadFailed + " isUnLockClicked=" + isUnlockClicked);
        if (isRewardEarned) {
            RewardManager.getInstance().unlock(iconModel.getSeriesName());
            unlockMask.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        } else {
            showToast("Unlock failed!", Toast.LENGTH_LONG);
            finishPage();
        }
    }

}
