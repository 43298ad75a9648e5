// Stand-in for the Appodeal ads SDK: the rewarded-video listener the app implements
// (com.brinerix.appodeal.AppodealInst, SimpleRewardedVideoCallbacks). Appodeal runs each method on
// the main looper.
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded();

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    /**
     * The viewer watched to the end and earned amount of currency.
     */
    void onRewardedVideoFinished(int amount, String currency);

    void onRewardedVideoClosed(boolean finished);
}
