/*
 * Process-wide manager for one Google Mobile Ads rewarded ad that unlocks content for whichever
 * caller asked. Callers register an UnlockCallback under an id. requestReward makes that callback
 * current, then shows a loaded ad, reloads after a failure, or waits for a pending load whose
 * loaded callback shows it. unlockRequested marks a waiting request, rewarded records whether the
 * current viewing earned its reward, and adLoadFailed makes the next request reload. setContext
 * must be called first, because loading reads the context from the weak reference.
 */
package com.bp.activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bp.ads.AdConfig;
import com.bp.listener.UnlockCallback;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import live.wallpaper.t910000536.R;

public class RewardedVideoManager {
    private static RewardedVideoManager instance;
    /**
     * Set by a failed load or a failed show; the next requestReward then reloads instead of
     * waiting.
     */
    private boolean adLoadFailed;
    private HashMap<Integer, UnlockCallback> listeners = new HashMap<>();
    private RewardedAd rewardedAd;
    /**
     * True while a caller waits for an ad; cleared after a show call, when loading or showing
     * fails, or by cancelRequest, so a later load no longer shows.
     */
    private volatile boolean unlockRequested = false;
    private WeakReference<Context> contextRef;
    private boolean rewarded;
    /**
     * Callback of the latest requestReward; null if that id was never registered, so every use
     * checks it.
     */
    private UnlockCallback listener;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    private RewardedVideoManager() {
    }

    /**
     * Replaces rewardedAd with a new instance each time. A successful load goes straight to
     * showAd, which shows only while a request is pending; otherwise the ad stays loaded for the
     * next requestReward.
     */
    private void loadAd() {
        Logger.debug("RewardedVideoAd  -->start load!!!");
        adLoadFailed = false;
        Context context = contextRef.get();
        // contextRef.get() is dereferenced here, so the context passed to setContext must still be
        // alive.
        String adUnitId = contextRef.get().getString(R.string.wallpaper_reward_ad_id);
        AdConfig.registerAdUnit(adUnitId, 4);

        rewardedAd = new RewardedAd(context, adUnitId);
        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Logger.debug("RewardedVideoAd  --> onRewardedVideoAdFailedToLoad " + errorCode);
                adLoadFailed = true;
                if (unlockRequested) {
                    unlockRequested = false;
                    if (listener != null) {
                        listener.onHideLoading();
                        listener.onRewardFailed();
                    }
                }
            }

            @Override
            public void onRewardedAdLoaded() {
                Logger.debug("RewardedVideoAd -->onRewardedVideoAdLoaded unLockRequest = " + unlockRequested);
                showAd();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), callback);
    }

    private void showAd() {
        if (unlockRequested) {
            RewardedAdCallback callback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    Logger.debug("RewardedVideoAd  -->onRewardedVideoAdClosed");
                    // Starts loading the next ad; unlockRequested is already false by now, so that
                    // ad is kept for the next request rather than shown.
                    loadAd();
                    if (listener != null) {
                        listener.onRewardClosed();
                        // Closing without a reward counts as a failed unlock, like a load or show
                        // failure.
                        if (!rewarded) {
                            listener.onRewardFailed();
                        }
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    super.onRewardedAdFailedToShow(errorCode);
                    Logger.debug("RewardedVideoAd  --> onRewardedAdFailedToShow " + errorCode);
                    adLoadFailed = true;
                    if (unlockRequested) {
                        unlockRequested = false;
                        if (listener != null) {
                            listener.onHideLoading();
                            listener.onRewardFailed();
                        }
                    }
                }

                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                    Logger.debug("RewardedVideoAd  -->onRewardedVideoAdOpened");
                    if (listener != null) {
                        listener.onRewardOpened();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Logger.debug("RewardedVideoAd  -->onRewarded");
                    rewarded = true;
                    if (listener != null) {
                        Logger.info("unlockserver listener != null");
                        listener.onUnlockSuccess();
                    } else {
                        Logger.info("unlockserver listener = null");
                    }
                }
            };
            // Only an Activity context can show the ad; with any other context the request is
            // cleared below and the loading indicator hidden.
            if (contextRef != null && contextRef.get() instanceof Activity) {
                if (!AdFrequencyLimiter.isLimited()) {
                    rewardedAd.show((Activity) contextRef.get(), callback);
                } else {
                    // While the app is not in front, the request stays pending and the loading
                    // state is left as it is.
                    return;
                }
            }
            // Reached after a show call or when the context is not an Activity; clearing the
            // request stops the reload started on close from showing again.
            unlockRequested = false;
            if (listener != null) {
                listener.onHideLoading();
            }
        }
    }

    public void registerListener(int id, UnlockCallback listener) {
        listeners.put(id, listener);
    }

    public void cancelRequest() {
        Logger.debug("RewardedVideoAd cancle request");
        unlockRequested = false;
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Does nothing once rewardedAd exists, even after a failed load; that case is reloaded by
     * requestReward.
     */
    public void preload() {
        if (rewardedAd == null && contextRef != null && contextRef.get() != null) {
            loadAd();
        }
    }

    /**
     * rewarded is reset per request so a reward from an earlier viewing does not count when this
     * ad closes.
     */
    public void requestReward(int id) {
        listener = listeners.get(id);
        rewarded = false;
        unlockRequested = true;
        // after a failed load start a new one; otherwise show a ready ad or wait for the pending load
        if (adLoadFailed) {
            loadAd();
            if (listener != null) {
                listener.onShowLoading();
            }
        } else if (rewardedAd != null && rewardedAd.isLoaded()) {
            showAd();
            unlockRequested = false;
        } else {
            if (listener != null) {
                listener.onShowLoading();
            }
        }
    }
}
