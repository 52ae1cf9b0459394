// Stand-in for the AirPush ad SDK's ad manager (the SDK is not rebuilt): it shows no ad and does
// nothing visible. The opt-in listener is kept, so that the SDK's side can deliver a result to it.
package com.awofxlybv.afemtstki79418;

import android.app.Activity;

public class MA {
	static AdListener.OptinListener optinListener;

	public MA(Activity activity, AdListener listener, boolean caching) {
	}

	public static void setOptinListener(AdListener.OptinListener listener) {
		optinListener = listener;
	}

	public void callSmartWallAd() {
	}

	public void call360Ad(Activity activity, int position, boolean caching, AdListener.MraidAdListener listener) {
	}

	public void showCachedAd(Activity activity, AdListener.AdType adType) {
	}
}
