/*
 * Wraps one smart-banner AdView in a FrameLayout and drives its loading through messages to one
 * Handler. showAdMod sets the ad unit and loads once. With auto-play, it also starts
 * START_REQUEST, which loads an ad and reposts itself every DEFAULT_ADMOD_REQUEST_TIME ms until a
 * STOP_REQUEST removes the pending repost. hideAdAndShowAfterTime hides the view and stops
 * reloading, then a delayed SHOW_AD shows it and restarts reloading. Detaching cancels queued
 * shows, stops reloading and destroys the AdView.
 */
package quasaza.freeapps.flashlight.alertcall.alertsms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleBannerAdView extends FrameLayout {

	private static final int STOP_REQUEST = 1;
	private static final int START_REQUEST = 0;
	private static final int SHOW_AD = 2;
	private static final int HIDE_AD = 3;
	/**
	 * Reload period in milliseconds: 10,000, so an auto-playing banner requests a new ad every 10
	 * seconds.
	 */
	public static final int DEFAULT_ADMOD_REQUEST_TIME = 10 * 1000;
	public static final long AD_HIDE_TIME = 10 * 1000;
	/**
	 * Optional close button: every use checks it for null, SHOW_AD disables its clicks and
	 * onAdClosed enables them again.
	 */
	private ImageView mBtClose;
	private Context context;
	private AdView mAdView;
	private String myAdmodUID;
	private static final String TAG = "GoogleBannerAdView";

	@Override
	public boolean isInEditMode() {
		return true;
	}

	public GoogleBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		setBackgroundColor(Color.GRAY);
		init();
	}

	/**
	 * Runs before any loadAd, since the AdView needs its unit id when a request is made.
	 */
	private void setMyAdUID(String myAdUID) {
		this.myAdmodUID = myAdUID;
		mAdView.setAdUnitId(myAdmodUID);
	}

	/**
	 * With isAutoPlay true the banner loads twice at once, here and in the first START_REQUEST,
	 * which then keeps reloading.
	 */
	public void showAdMod(String myAdmodUID, boolean isAutoPlay) {
		setMyAdUID(myAdmodUID);
		mAdView.loadAd(new AdRequest.Builder().build());
		if (isAutoPlay) {
			requestAd();
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run in order on the looper of the thread
	 * that constructs the view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_REQUEST:
				Log.e(TAG, "Message: START_REQUEST");
				mAdView.loadAd(new AdRequest.Builder().build());
				// reload the banner periodically until stopped
				sendEmptyMessageDelayed(START_REQUEST,
						DEFAULT_ADMOD_REQUEST_TIME);
				break;
			case STOP_REQUEST:
				Log.e(TAG, "Message: STOP_REQUEST");
				removeMessages(START_REQUEST);
				break;
			case SHOW_AD:
				Log.e(TAG, "Message: SHOW_AD");
				setVisibility(View.VISIBLE);
				resumeRequestAd();
				Log.e(TAG, "SHOW_AD: set mBtClose clickable to false");
				if (mBtClose != null) {
					mBtClose.setClickable(false);
				}
				break;
			case HIDE_AD:
				Log.e(TAG, "Message: HIDE_AD");
				stopRequestAd();
				setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private void requestAd() {
		mHandler.sendEmptyMessage(START_REQUEST);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mHandler != null) {
			// A pending show would restart the reloads after the AdView is destroyed.
			mHandler.removeMessages(SHOW_AD);
			// Posted rather than run directly, so it queues behind any immediate START_REQUEST and
			// then removes the repost that one schedules.
			mHandler.sendEmptyMessage(STOP_REQUEST);
		}

		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(visibility);
		}
	}

	private void stopRequestAd() {
		mHandler.sendEmptyMessage(STOP_REQUEST);
	}

	private void resumeRequestAd() {
		mHandler.sendEmptyMessage(START_REQUEST);
	}

	/**
	 * For example, 10,000 hides the banner and stops reloads now, then shows it and resumes
	 * reloading ten seconds later; each call queues its own SHOW_AD.
	 */
	public void hideAdAndShowAfterTime(long showAfterTime) {
		Log.e(TAG, "hideAdAndShowAfterTime()");

		mHandler.sendEmptyMessage(HIDE_AD);
		mHandler.sendEmptyMessageDelayed(SHOW_AD, showAfterTime);
	}

	private void init() {
		// Replaces the gray set in the constructor before the AdView is added.
		setBackgroundColor(Color.TRANSPARENT);

		mAdView = new AdView(context);
		mAdView.setAdSize(AdSize.SMART_BANNER);

		mAdView.setAdListener(mAdListener);
		addView(mAdView);
	}

	private AdListener mAdListener = new AdListener() {

		@Override
		public void onAdClosed() {
			if (mBtClose != null) {

				Log.e(TAG, "onAdClosed(): set Clickable to true");
				mBtClose.setClickable(true);
			}
		}

	};

	
}
