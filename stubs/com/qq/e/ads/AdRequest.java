// Stand-in for the ad SDK: it serves no ad and calls no network.
package com.qq.e.ads;

public class AdRequest {
	public void setRefresh(int seconds) {
	}

	public void setShowCloseBtn(boolean show) {
	}
}
