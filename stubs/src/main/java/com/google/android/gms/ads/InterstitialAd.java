// Stand-in for the AdMob SDK's InterstitialAd (com.google.android.gms.ads): a load fetches nothing and
// succeeds at once; show() only records and logs that the ad was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;
	public int shown;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		shown++;
		Log.d("InterstitialAd", "show " + adUnitId);
	}
}
