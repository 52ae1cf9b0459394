// Stand-in for the AdMob banner size (the ad service is not rebuilt); g is the name the app uses.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize g = new AdSize();
}
