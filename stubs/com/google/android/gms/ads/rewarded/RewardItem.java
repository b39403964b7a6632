// Stand-in for Google Mobile Ads (play-services-ads 19.x) rewarded.RewardItem.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
