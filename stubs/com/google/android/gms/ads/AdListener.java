package com.google.android.gms.ads;

/** Stand-in for the ad service's listener: only the callbacks the app overrides. */
public abstract class AdListener {
	/**
	 * Only these two callbacks exist here; the real listener also has failure and open callbacks.
	 */
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
