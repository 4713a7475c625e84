/* Stand-in for AdMob's AdListener (play-services-ads), which no registry here serves. */
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
