package com.google.android.gms.ads;

/** Stand-in for Play services' ad listener: hears how an interstitial's load ended. */
public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
}
