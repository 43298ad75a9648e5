package com.brinerix.appodeal.support;

import android.util.Log;

import com.appodeal.ads.RewardedVideoCallbacks;
import com.brinerix.appodeal.AppodeaInst;

/**
 * Logs each rewarded-video event under the shared tag and does nothing else. Subclasses override
 * only the events they need to handle.
 */
public class SimpleRewardedVideoCallbacks implements RewardedVideoCallbacks {
	@Override
	public void onRewardedVideoLoaded() {
		Log.d(AppodeaInst.TAG, "onRewardedVideoLoaded: ");
	}

	@Override
	public void onRewardedVideoFailedToLoad() {
		Log.d(AppodeaInst.TAG, "onRewardedVideoFailedToLoad: ");
	}

	@Override
	public void onRewardedVideoShown() {
		Log.d(AppodeaInst.TAG, "onRewardedVideoShown: ");
	}

	@Override
	public void onRewardedVideoFinished(int i, String s) {
		Log.d(AppodeaInst.TAG, "onRewardedVideoFinished: ");
	}

	@Override
	public void onRewardedVideoClosed(boolean b) {
		Log.d(AppodeaInst.TAG, "onRewardedVideoClosed: ");
	}
}
