/*
 * Shows a short toast for each ad load and each load failure, the failure with its error code.
 */
package com.welmevik.caller;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Toasts each ad event.
 */
public class ToastAdListener extends AdListener {
	/**
	 * Context the toasts are shown in, kept for the listener's lifetime.
	 */
	private Context mContext;

	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Toast.makeText(mContext, "onAdFailedToLoad() error " + errorCode, Toast.LENGTH_SHORT).show();
	}
}
