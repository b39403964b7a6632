package com.bp.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One item of the pull-down feed or the lucky box reward. type: 0/1 wallpaper (1 live), 2 icon
 * pack, 3 featured, 4 single app, 5 game, 6 web page.
 */
public class PullDownModel {
    public int type;
    public int resourceId;
    public String pkgName;
    public String title;
    public String desc;
    public String label;
    public String previewPath;
    public String recomPath;
    public String url;
    public boolean isGoogleAd;
    public transient UnifiedNativeAd googleAd;
}
