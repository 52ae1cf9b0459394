/*
 * Static helpers that put Robolectric's shadow services into the state a test needs: network
 * connectivity, bundled sounds that can be opened, and a chosen local hour. Each one changes
 * process-wide state: the shadow ConnectivityManager, ShadowMediaPlayer's media table or the JVM
 * default TimeZone. Tests call them before building the activity under test.
 */
package com.BelraRen.prayerPro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

/**
 * Test helper: the device state a test starts from, set up as Android would report it.
 */
public final class TestEnv {

	private TestEnv() {
	}

	/**
	 * Reports Robolectric's default networks as all connected or all not, under the type names the
	 * app reads (they have none by default).
	 */
	public static void network(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// NetworkInfo has no setter for its type name, so the private field is set by
			// reflection: WIFI for Wi-Fi entries and MOBILE for every other type.
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED
					: NetworkInfo.State.DISCONNECTED);
		}
		// When connected, the first network becomes the active one; offline there is none, so
		// getActiveNetworkInfo returns null.
		shadowOf(cm).setActiveNetworkInfo(connected ? cm.getAllNetworkInfo()[0] : null);
	}

	/** Lets MediaPlayer.create open the bundled sounds, each lasting durationMs. */
	public static void sounds(Context context, int durationMs) {
		int[] raw = { R.raw.mecca, R.raw.madina, R.raw.aqsa, R.raw.mecca2, R.raw.madina2, R.raw.aqsa2,
				R.raw.fagr_azan, R.raw.grs, R.raw.salatnaby };
		for (int id : raw) {
			// Each entry is keyed by the android.resource URI of the id, the source
			// MediaPlayer.create(context, resId) opens; MediaInfo takes the duration and a
			// preparation delay of 0.
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		}
	}

	/**
	 * Sets the device's time zone so that the real clock (read by the app's new Date()) shows this local
	 * hour now; the local date stays the UTC date.
	 */
	public static void clockAt(double hour) {
		long now = new Date().getTime();
		// The wanted local time in ms past midnight, wrapped into one day: 1.5 gives 5,400,000,
		// and -1 gives 82,800,000, which is 23:00.
		long wanted = Math.round(Math.floorMod((long) (hour * 3600000), 86400000L));
		// The offset is the wanted time minus the UTC ms since midnight. At 10:00 UTC (36,000,000)
		// and hour 1.5 it is -30,600,000, which is -8.5 h, so local time reads 01:30 on the same
		// date. The offset stays within one day, so the int cast cannot overflow, and the clock
		// keeps running from there.
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted - Math.floorMod(now, 86400000L)), "test"));
	}
}
