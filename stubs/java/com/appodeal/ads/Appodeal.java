// Stand-in for the Appodeal ads SDK: a plain ad service with one rewarded video and no network.
// initialize "loads" a video (onRewardedVideoLoaded on the main looper) unless one is loaded or
// loading; show plays it at once:
// onRewardedVideoShown, onRewardedVideoFinished(REWARD_AMOUNT, REWARD_CURRENCY),
// onRewardedVideoClosed(true), each on the main looper, then the next video is loaded.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    public static final int REWARDED_VIDEO = 1;

    /**
     * What a watched video earns.
     */
    public static final int REWARD_AMOUNT = 1;
    public static final String REWARD_CURRENCY = "coins";

    private static final String TAG = "Appodeal";
    private static final UserSettings userSettings = new UserSettings();
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static Log.LogLevel logLevel = Log.LogLevel.none;
    private static boolean testing;
    private static boolean rewardedVideoLoaded;
    private static boolean rewardedVideoLoading;

    private Appodeal() {
    }

    /**
     * Starts the ad types in adTypes (a mask of type constants). Only REWARDED_VIDEO is served.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        log("initialize, testing: " + testing + ", user: " + userSettings.getUserId());
        if ((adTypes & REWARDED_VIDEO) != 0 && !rewardedVideoLoaded && !rewardedVideoLoading) {
            loadRewardedVideo();
        }
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static void setTesting(boolean testing) {
        Appodeal.testing = testing;
    }

    public static void setLogLevel(Log.LogLevel level) {
        logLevel = level;
    }

    public static boolean isLoaded(int adTypes) {
        return (adTypes & REWARDED_VIDEO) != 0 && rewardedVideoLoaded;
    }

    /**
     * Returns false when no video of the type is loaded yet.
     */
    public static boolean show(Activity activity, int adTypes) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        rewardedVideoLoaded = false;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                log("rewarded video shown");
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoShown();
                }
            }
        });
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                log("rewarded video finished: " + REWARD_AMOUNT + " " + REWARD_CURRENCY);
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_CURRENCY);
                }
            }
        });
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                log("rewarded video closed");
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoClosed(true);
                }
            }
        });
        loadRewardedVideo();
        return true;
    }

    /**
     * The callbacks are read when the post runs, so callbacks set right after initialize get it.
     */
    private static void loadRewardedVideo() {
        rewardedVideoLoading = true;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoLoading = false;
                rewardedVideoLoaded = true;
                log("rewarded video loaded");
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoLoaded();
                }
            }
        });
    }

    /** A handler of the main looper as it is now. */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static void log(String message) {
        if (logLevel == Log.LogLevel.verbose) {
            android.util.Log.d(TAG, message);
        }
    }
}
