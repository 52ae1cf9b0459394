// Stand-in for the AirPush ad SDK's boot receiver (the SDK is not rebuilt): it does nothing.
package com.mcbpvwaficinnd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
