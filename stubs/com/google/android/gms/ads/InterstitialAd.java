package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's full-screen ad: a load is answered by the stand-in request and its
 * show() only logs; each call logs under the tag "InterstitialAd".
 */
public final class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	/**
	 * The context is ignored here.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.i(TAG, "setAdUnitId " + adUnitId);
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		Log.i(TAG, "setAdListener");
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		request.load(TAG, adUnitId, adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	/**
	 * show() only logs here. The real ad opens full-screen when loaded and calls onAdClosed when
	 * dismissed, which this stub never does.
	 */
	public void show() {
		Log.i(TAG, loaded ? "show" : "show: not loaded");
	}
}
