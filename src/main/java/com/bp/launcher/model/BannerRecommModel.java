package com.bp.launcher.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One page of the launcher's banner carousel; action is one of TypeLabels.ACTION_*.
 */
public class BannerRecommModel {
    public String action;
    public String pkgName;
    public String clickUrl;
    public String previewPath;
    public boolean isAd;
    public transient UnifiedNativeAd nativeAd;
}
