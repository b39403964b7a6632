/*
 * Implements AdLoader.AdLoadListener with both callbacks empty, so load results and failures are
 * ignored.
 */
package com.bp.launcher.activity;

import com.bp.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * 空的广告监听
 */
class EmptyAdListener implements AdLoader.AdLoadListener {
    @Override
    public void onFailedToLoad(int errId) {
    }

    @Override
    public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
    }
}
