// Stand-in for the Google Mobile Ads SDK class of this name (not served here): no ad is ever served,
// so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
