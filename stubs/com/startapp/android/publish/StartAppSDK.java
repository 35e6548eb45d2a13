// Stand-in for the StartApp ad SDK class of this name: no ad is ever served, so init does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
