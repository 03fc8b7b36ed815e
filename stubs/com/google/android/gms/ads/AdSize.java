package com.google.android.gms.ads;

/** Stand-in for the ad service's banner sizes: only the smart banner, full width and 50dp high. */
public final class AdSize {
	/**
	 * The height is fixed at 50dp here; the real smart banner's height varies with screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
