// Stand-in for the AirPush ad SDK's listener types (the SDK is not rebuilt): only what the app uses.
package com.awofxlybv.afemtstki79418;

public interface AdListener {

	enum AdType { smartwall }

	void onAdCached(AdType adType);

	void noAdAvailableListener();

	void onAdError(String error);

	void onSDKIntegrationError(String error);

	void onSmartWallAdClosed();

	void onSmartWallAdShowing();

	interface OptinListener {
		void showingDialog();

		void optinResult(boolean optinIn);
	}

	interface MraidAdListener {
		void onAdLoadingListener();

		void onAdLoadedListener();

		void onAdExpandedListner();

		void onAdClickListener();

		void onErrorListener(String adError);

		void onCloseListener();

		void noAdAvailableListener();
	}
}
