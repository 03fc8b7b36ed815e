package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: once a load answers it shows a plain grey
 * placeholder of the banner's height; each call logs under the tag "AdView".
 */
public class AdView extends View {
	private static final String TAG = "AdView";
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		Log.i(TAG, "setAdSize");
		this.adSize = adSize;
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
				// A grey placeholder stands where the real view shows the ad fetched over the
				// network.
				setBackgroundColor(Color.LTGRAY);
				setMinimumHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
			}
		});
	}

	/**
	 * destroy() only logs here; the real view also frees the ad's resources.
	 */
	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
