// Stand-in for the AdMob banner view (the ad service is not rebuilt): an empty view that loads
// nothing and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * AdMob's loadAd throws if the size or unit ID is unset; this never throws.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	// No ad is shown, so the view takes no room.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
