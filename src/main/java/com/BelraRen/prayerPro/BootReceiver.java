/*
 * Adds a "sectionid" extra to each received intent, then hands it to AdBootReceiver's own
 * handling.
 */
package com.BelraRen.prayerPro;

import android.content.Context;
import android.content.Intent;

import com.mcbpvwaficinnd.AdBootReceiver;

public class BootReceiver extends AdBootReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.putExtra("sectionid", "YOUR_SECTION_ID");
		super.onReceive(context, intent);
	}

}
