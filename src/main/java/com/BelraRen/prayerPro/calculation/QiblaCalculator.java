/*
 * Computes the bearing in degrees from a given latitude and longitude toward fixed coordinates of
 * Mecca, using the spherical-triangle bearing formula.
 */
package com.BelraRen.prayerPro.calculation;

public class QiblaCalculator {
	
	public static double meccaLatitude = 21.41666;
	public static double meccaLongitude = 39.81666;
	
	public static double qiblaDirection(double latitude, double longitude) {
		double qiblaDirection;
		double fi1 = latitude;
		double fi2 = meccaLatitude;
		double lambda1 = longitude;
		double lambda2 = meccaLongitude;
		double x1, x2, x3;
		x1 = AstroMath.sinDeg(fi1) * AstroMath.cosDeg(lambda1- lambda2);
		x2 = AstroMath.cosDeg(fi1);
		// x3 is the cotangent of that bearing: (sin φ1 cos Δλ − tan φ2 cos φ1) / sin Δλ, with Δλ =
		// λ1 − λ2.
		x3 = (x1 - AstroMath.tanDeg(fi2) * x2) / AstroMath.sinDeg(lambda1 - lambda2);
		qiblaDirection = AstroMath.acotDeg(x3);
		// acot returns (0, 180), so 180 is added where Mecca lies to the west, the shorter way round.
		if(AstroMath.sinDeg(lambda1 - lambda2) > 0)
			qiblaDirection+=180;
		
		
		return qiblaDirection;
		
	}
}
