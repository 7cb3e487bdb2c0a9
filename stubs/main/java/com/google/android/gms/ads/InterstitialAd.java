package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for Play services' interstitial ad: a load succeeds, and the ad shows as a dialog that
 *  names its ad unit. */
public class InterstitialAd {
	private final Context _context;
	private String _adUnitId;
	private AdListener _listener;

	public InterstitialAd(Context context) {
		_context = context;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		_listener.onAdLoaded();
	}

	public void show() {
		new AlertDialog.Builder(_context).setMessage("Ad " + _adUnitId).show();
	}
}
