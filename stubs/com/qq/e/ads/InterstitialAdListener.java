// Stand-in for the ad SDK: it serves no ad and calls no network.
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onAdReceive();

	void onBack();

	void onFail();
}
