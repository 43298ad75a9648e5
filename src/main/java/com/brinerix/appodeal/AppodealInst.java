/*
 * Wraps the Appodeal SDK for rewarded video only. The constructor sets the SDK-wide user id,
 * testing flag and verbose logging. initForActivity then initializes rewarded video for one
 * activity and registers callbacks, and showVideo shows the ad on that stored activity. A shared
 * instance is created lazily in a static field, which the no-argument getter reads.
 * initForActivity has to run before showVideo, because only it sets the activity.
 */
package com.brinerix.appodeal;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.utils.Log;
import com.brinerix.appodeal.support.SimpleRewardedVideoCallbacks;

public class AppodealInst {
    public static String TAG = AppodealInst.class.getSimpleName();
    /**
     * Set only by initForActivity and read by showVideo; it stays null until then.
     */
    private Activity activity;
    private static AppodealInst appodealInst;


    /**
     * Every call here is a static SDK setting, so each new instance overwrites the user id and
     * testing flag set by any earlier one.
     */
    public AppodealInst(Context context, String userId, boolean isEnableTest) {
        Appodeal.getUserSettings(context).setUserId(userId);
        Appodeal.setTesting(isEnableTest);
        Appodeal.setLogLevel(Log.LogLevel.verbose);
    }

    public void initForActivity(Activity activity, String mKey, SimpleRewardedVideoCallbacks simpleRewardedVideoCallbacks) {
        this.activity = activity;
        Appodeal.initialize(activity, mKey, Appodeal.REWARDED_VIDEO);
        // Caller callbacks replace the default set. Passing null installs callbacks that only log
        // each event.
        if (simpleRewardedVideoCallbacks != null)
            Appodeal.setRewardedVideoCallbacks(simpleRewardedVideoCallbacks);
        else
            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded() {
                    android.util.Log.d(TAG, "onRewardedVideoLoaded: ");
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    android.util.Log.d(TAG, "onRewardedVideoFailedToLoad: ");
                }

                @Override
                public void onRewardedVideoShown() {
                    android.util.Log.d(TAG, "onRewardedVideoShown: ");
                }

                @Override
                public void onRewardedVideoFinished(int amount, String currency) {
                    android.util.Log.d(TAG, "onRewardedVideoFinished: ");
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    android.util.Log.d(TAG, "onRewardedVideoClosed: ");
                }
            });
    }

    public void showVideo() {
        Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
    }

    /**
     * Only the first call's arguments are used; later calls return the stored instance and ignore
     * their arguments.
     */
    public static AppodealInst getAppodealInst(Context context,String userId, boolean isEnableTest) {
        if(appodealInst == null){
            appodealInst = new AppodealInst(context, userId, isEnableTest);
        }
        return  appodealInst;
    }

    /**
     * Always builds a new instance that is not stored in the shared field, so getAppodealInst()
     * never returns it; its constructor still rewrites the SDK-wide user id and testing flag.
     */
    public static AppodealInst getAppodealInstForDailyBonus(Context context,String userId, boolean isEnableTest) {
            return new AppodealInst(context, userId, isEnableTest);

    }
    /**
     * Returns null until the three-argument getAppodealInst has run.
     */
    public static AppodealInst getAppodealInst() {
        return  appodealInst;
    }

    public void setUserDataForAppodeal(Context mContext, String userId) {
        Appodeal.getUserSettings(mContext).setUserId(userId);
    }

    /**
     * True once the SDK reports a rewarded video loaded, meaning showVideo has something to show.
     */
    public boolean isRewardEnabled() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }
}
