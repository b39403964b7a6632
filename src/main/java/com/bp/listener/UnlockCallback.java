package com.bp.listener;

/**
 * Events of the rewarded-video unlock, reported by RewardedVideoManager to the screen that asked
 * for the unlock.
 */
public interface UnlockCallback {
    void onShowLoading();

    void onHideLoading();

    void onUnlockSuccess();

    void onUnlockClick(int value);

    void onRewardClosed();

    void onRewardFailed();

    void onRewardOpened();

    void onRewardEarned(boolean isTempReward);
}
