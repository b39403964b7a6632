/*
 * Requests native, banner and interstitial ads through the Google Mobile Ads SDK. Each method
 * returns early for VIP users, as reported by ConnectivityUtils.isVip(), so no request is made and
 * no callback ever fires. Native results and failures go to an AdLoadListener, and impressions go
 * only to listeners that also implement ImpressionAdListener. A banner is built, placed in the
 * given container and loaded, and its open, close and load events are forwarded. An interstitial
 * is returned while still loading, for the caller to show later.
 */
package com.bp.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bp.util.ConnectivityUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    /**
     * The listener must not be null, since every callback calls it without a check. For VIP users
     * it is never called at all.
     */
    public static void loadNativeAd(Context context, String id, AdLoadListener listener) {
        if (ConnectivityUtils.isVip()) {
            return;
        }
        // The application context keeps the pending request from holding on to an activity.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context.getApplicationContext(), id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                listener.onNativeAdLoaded(unifiedNativeAd);
            }
        });
        builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Impressions are forwarded only when the listener also implements
                // ImpressionAdListener; plain AdLoadListeners never see them.
                if (listener instanceof ImpressionAdListener) {
                    ((ImpressionAdListener) listener).onImpression();
                }
            }
        });
        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * container and listener may both be null. Without a container the banner still loads but is
     * never attached; without a listener its events are dropped.
     */
    public static void loadBanner(Context context, AdSize size, String id, ViewGroup container, final BannerAdListener listener) {
        if (ConnectivityUtils.isVip()) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        AdConfig.registerAdUnit(id, 3);

        adView.setAdUnitId(id);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The gravity only takes effect when the container is a FrameLayout that reads these
        // params.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (container != null) {
            // Removing the container's views first replaces any banner placed there by an earlier
            // call.
            container.removeAllViews();
            container.addView(adView, layoutParams);
        }

        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            // Clicks are not forwarded; BannerAdListener has no click method.
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Native ad load listener
     */
    public interface AdLoadListener {

        void onFailedToLoad(int errId);

        void onNativeAdLoaded(UnifiedNativeAd nativeAd);
    }

    /**
     * Opt-in extension that loadNativeAd checks with instanceof to decide whether to report
     * impressions.
     */
    public interface ImpressionAdListener extends AdLoadListener {
        void onImpression();
    }

    /**
     * Banner AD listener
     */
    public interface BannerAdListener {
        void onAdOpened();

        void onAdClosed();

        void onAdLoaded();
    }

    /**
     * Returns null for VIP users, so callers must check the result. Otherwise the returned ad is
     * still loading, and the caller should wait for onAdLoaded on the given listener before
     * showing it.
     */
    public static InterstitialAd loadInterstitial(Context context, String id, AdListener adListener) {
        if (ConnectivityUtils.isVip()) {
            return null;
        }
        InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
        AdConfig.registerAdUnit(id, 2);
        interstitialAd.setAdUnitId(id);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        return interstitialAd;
    }
}
