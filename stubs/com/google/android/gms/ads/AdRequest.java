package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ad service's request, built by its Builder. The service can't be had here:
 * a load logs its call and answers onAdLoaded() on the main thread, with no network.
 */
public final class AdRequest {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private AdRequest() {
	}

	/**
	 * Every load succeeds here on the next main-looper turn, with no network; the real service can
	 * fail and report onAdFailedToLoad.
	 */
	void load(final String tag, String adUnitId, final AdListener listener, final Runnable onLoaded) {
		Log.i(tag, "loadAd " + adUnitId);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Log.i(tag, "onAdLoaded");
				onLoaded.run();
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
