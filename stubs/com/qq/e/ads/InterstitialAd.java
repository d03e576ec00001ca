// Stand-in for the ad SDK: it serves no ad and calls no network.
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Activity activity, String appId, String posId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** No ad is ever received, so the listener hears onFail. */
	public void loadAd() {
		listener.onFail();
	}

	public void show() {
	}
}
