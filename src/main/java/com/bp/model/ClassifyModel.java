package com.bp.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Another wallpaper app in the classify list; isAd rows carry a native ad instead.
 */
public class ClassifyModel {
    public String pkgName;
    public String name;
    public String iconUrl;
    public String preUrl;
    public boolean isAd;
    public transient UnifiedNativeAd nativeAd;
}
