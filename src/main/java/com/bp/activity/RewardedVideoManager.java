package com.bp.activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bp.ads.AdConfig;
import com.bp.theme.ThemeSettings;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.x.a_2;
import com.google.android.gms.ads.x.b_2;
import com.google.android.gms.ads.x.c_2;
import com.google.android.gms.ads.x.d_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import live.wallpaper.t910000536.R;

/**
 * Lazily created singleton, not synchronized, so getInstance is meant to run on one thread; it
 * holds a single rewarded ad and routes its events to the listener chosen in requestReward.
 */
public class RewardedVideoManager {
    private static RewardedVideoManager instance;
    private boolean adLoadFailed;
    private HashMap<Integer, ThemeSettings> listeners = new HashMap<>();
    private b_2 rewardedAd;
    /**
     * True while a caller waits to see an ad; a load that finishes while this is false keeps the
     * ad for later.
     */
    private volatile boolean unlockRequested = false;
    private WeakReference<Context> contextRef;
    private boolean rewarded;
    private ThemeSettings listener;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    private RewardedVideoManager() {
    }

    /**
     * setContext must have been called first with a context still alive, or the getString call
     * fails.
     */
    private void loadAd() {
        Logger.debug("RewardedVideoAd  -->start load!!!");
        // Releases the current listener before starting the new load.
        if (listener != null) {
            listener.release();
        }
        adLoadFailed = false;
        Context context = contextRef.get();
        String adUnitId = contextRef.get().getString(R.string.wallpaper_reward_ad_id);
        AdConfig.register(adUnitId, 4);

        rewardedAd = new b_2(context, adUnitId);
        d_2 callback = new d_2() {
            @Override
            public void a(int errorCode) {
                Logger.debug("RewardedVideoAd  --> onRewardedVideoAdFailedToLoad " + errorCode);
                adLoadFailed = true;
                // A failed load reports back only when someone is waiting; otherwise the next
                // requestReward starts another load.
                if (unlockRequested) {
                    unlockRequested = false;
                    if (listener != null) {
                        listener.hideLoading();
                        listener.postDelayed(1000);
                    }
                }
            }

            @Override
            public void c() {
                if (listener != null) {
                    listener.onAdReady();
                }
                Logger.debug("RewardedVideoAd -->onRewardedVideoAdLoaded unLockRequest = " + unlockRequested);
                // showAd checks unlockRequested itself, so a preload only keeps the ad until it is
                // asked for.
                showAd();
            }
        };
        rewardedAd.c(new AdRequest.Builder().build(), callback);
    }

    private void showAd() {
        if (unlockRequested) {
            c_2 callback = new c_2() {
                @Override
                public void a() {
                    Logger.debug("RewardedVideoAd  -->onRewardedVideoAdClosed");
                    // Starts loading the next ad as soon as this one closes, so a later request
                    // can be served right away.
                    loadAd();
                    if (listener != null) {
                        listener.onClosed(rewarded);
                        // Closing without a reward sends code 1001; load or show failures send
                        // 1000.
                        if (!rewarded) {
                            listener.postDelayed(1001);
                        }
                    }
                }

                @Override
                public void b(int errorCode) {
                    super.b(errorCode);
                    Logger.debug("RewardedVideoAd  --> onRewardedVideoAdFailedToLoad " + errorCode);
                    adLoadFailed = true;
                    if (unlockRequested) {
                        unlockRequested = false;
                        if (listener != null) {
                            listener.hideLoading();
                            listener.postDelayed(1000);
                        }
                    }
                }

                @Override
                public void d() {
                    super.d();
                    Logger.debug("RewardedVideoAd  -->onRewardedVideoAdOpened");
                    if (listener != null) {
                        listener.onOpened();
                    }
                }

                @Override
                public void e(@NonNull a_2 rewardItem) {
                    Logger.debug("RewardedVideoAd  -->onRewarded");
                    rewarded = true;
                    if (listener != null) {
                        Logger.info("unlockserver listener != null");
                        listener.onRewarded();
                    } else {
                        Logger.info("unlockserver listener = null");
                    }
                }
            };
            // Without a live Activity the ad is not shown, but the request is still cleared and
            // loading hidden.
            if (contextRef != null && contextRef.get() instanceof Activity) {
                if (!AdFrequencyLimiter.isLimited()) {
                    rewardedAd.d((Activity) contextRef.get(), callback);
                } else {
                    // When the frequency limit applies, the request stays pending and the loading
                    // state is left as it is.
                    return;
                }
            }
            unlockRequested = false;
            if (listener != null) {
                listener.hideLoading();
            }
        }
    }

    public void registerListener(int id, ThemeSettings listener) {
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
     * Only the first call loads; after that an ad object exists and the call does nothing.
     */
    public void preload() {
        if (rewardedAd == null && contextRef != null && contextRef.get() != null) {
            loadAd();
        }
    }

    /**
     * Resets rewarded so an earlier grant cannot carry over into this request.
     */
    public void requestReward(int id) {
        listener = listeners.get(id);
        rewarded = false;
        unlockRequested = true;
        // after a failed load start a new one; otherwise show a ready ad or wait for the pending load
        if (adLoadFailed) {
            loadAd();
            if (listener != null) {
                listener.showLoading();
            }
        } else if (rewardedAd != null && rewardedAd.b()) {
            showAd();
            unlockRequested = false;
        } else {
            if (listener != null) {
                listener.showLoading();
            }
        }
    }
}
