// Stand-in for the AirPush ad SDK's banner view (the SDK is not rebuilt): an empty view.
package com.awofxlybv.afemtstki79418;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
