// Stand-in for Google Mobile Ads (play-services-ads 19.x) formats.UnifiedNativeAd: a fixed placeholder ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Getters return fixed values here; the real class returns the loaded ad's assets.
 */
public abstract class UnifiedNativeAd {

    public String getHeadline() {
        return "Sample App";
    }

    public String getAdvertiser() {
        return "Sample Advertiser";
    }

    public String getCallToAction() {
        return "Install";
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF4CAF50);
            }
        };
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
