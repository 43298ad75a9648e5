/*
 * Logs each rewarded-video event it receives under the shared AppodealInst tag and does nothing
 * else.
 */
package com.brinerix.appodeal.support;

import android.util.Log;

import com.appodeal.ads.RewardedVideoCallbacks;
import com.brinerix.appodeal.AppodealInst;

public class SimpleRewardedVideoCallbacks implements RewardedVideoCallbacks {
	@Override
	public void onRewardedVideoLoaded() {
		Log.d(AppodealInst.TAG, "onRewardedVideoLoaded: ");
	}

	@Override
	public void onRewardedVideoFailedToLoad() {
		Log.d(AppodealInst.TAG, "onRewardedVideoFailedToLoad: ");
	}

	@Override
	public void onRewardedVideoShown() {
		Log.d(AppodealInst.TAG, "onRewardedVideoShown: ");
	}

	@Override
	public void onRewardedVideoFinished(int amount, String currency) {
		Log.d(AppodealInst.TAG, "onRewardedVideoFinished: ");
	}

	@Override
	public void onRewardedVideoClosed(boolean finished) {
		Log.d(AppodealInst.TAG, "onRewardedVideoClosed: ");
	}
}
