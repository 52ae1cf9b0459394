// Stand-in for the AirPush ad SDK's banner view (the SDK is not rebuilt): an empty view that
// takes no room.
package com.awofxlybv.afemtstki79418;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad is shown, so the view takes no room.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
