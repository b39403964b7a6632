package com.bp.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bp.BpApplication;
import com.bp.util.EventTracker;
import com.bp.util.ConnectivityUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import live.wallpaper.t910000536.R;

/**
 * Loads and shows app open ads.
 */
public class AdAppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so it is shared by every instance.
     */
    private static boolean isShowingAd;
    private static String adUnitId = "";
    /**
     * Each foreground start while this is positive uses up one unit and skips both showing and
     * loading. Setting it to N suppresses the next N starts.
     */
    public static int noDisplayCount = 0;

    private BpApplication application;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    private long loadTime = 0;

    public AdAppOpenManager(BpApplication app) {
        String id = app.getString(R.string.app_open_ad_id);
        // With no ad id or a VIP user, nothing is registered, so no lifecycle callbacks ever reach
        // this instance.
        if (TextUtils.isEmpty(id) || ConnectivityUtils.isVip()) {
            return;
        }
        application = app;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AdConfig.registerAdUnit(id,5);
        adUnitId = id;
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not once per activity.
        showAdIfAvailable();
        Log.d("AdAppOpenManager", "onStart");
    }

    /**
     * Builds an ad request.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        // Read by isLoadedWithin to age out stale ads.
                        loadTime = (new Date()).getTime();
                        Log.d("AdAppOpenManager", "onAppOpenAdLoaded");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        Log.d("AdAppOpenManager", "onAppOpenAdFailedToLoad : " + loadAdError.toString());
                    }
                };
        AppOpenAd.load(application, adUnitId, createAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad loaded more than 4 hours ago counts as unavailable (4 × 3600 × 1000 = 14,400,000
        // ms).
        return appOpenAd != null && isLoadedWithin(4L);
    }

    /**
     * Check if ad was loaded less than the given number of hours ago.
     */
    private boolean isLoadedWithin(long hours) {
        // loadTime stays 0 until the first load succeeds, so this returns false before then.
        return (new Date()).getTime() - this.loadTime < (hours * DateUtils.HOUR_IN_MILLIS);
    }


    /**
     * Matching is by substring of the local class name, so any class whose name contains one of
     * these strings is also excluded. With no tracked activity there is nothing to show the ad on,
     * and the result is false.
     */
    private boolean isActivityAllowed() {
        if (currentActivity != null) {
            String localClassName = currentActivity.getLocalClassName();
            if (localClassName.contains("HomeActivity") || localClassName.contains("AllAppsActivity") || localClassName.contains("ActSplashActivity")) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        if (noDisplayCount > 0) {
            Log.d("AdAppOpenManager", "Can not show ad : noDisplayCount = " + noDisplayCount);
            noDisplayCount--;
            return;
        }
        // 如果用户是VIP，则返回
        if (ConnectivityUtils.isVip()) {
            Log.d("AdAppOpenManager", "Can not show ad : user is VIP");
            return;
        }

        if (!isShowingAd && isAdAvailable() && isActivityAllowed()) {
            Log.d("AdAppOpenManager", "Will show ad.");
            EventTracker.logEvent("AdShow", "app_open", "", 0L);
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing the ad lets the loadAd call below fetch a replacement
                            // instead of returning early.
                            isShowingAd = false;

                            AdAppOpenManager.this.loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            Log.d("AdAppOpenManager", "Can not show ad : isShowingAd = " + isShowingAd + ", isAdAvailable = " + isAdAvailable() + ", isActivityCanShow = " + isActivityAllowed());
            // When nothing can be shown, a load starts, so the ad is ready for a later start. A
            // failed load is only logged, and the next start tries again.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Tracked in both started and resumed, so show() gets the activity currently in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The destroy of any activity clears the reference, not just the destroy of the tracked
        // one.
        currentActivity = null;
    }
}
