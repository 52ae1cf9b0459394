/*
 * Tests the prayer-time, qibla, trigonometry and Hijri-label code against independent references,
 * in two nested suites that the Enclosed runner runs separately. Calculators runs as plain JUnit.
 * In it, calc builds a PrayerCalculator for a day of 2025 and returns the six local decimal hours
 * (fajr, sunrise, dhuhr, asr, maghrib, isha), and assertSun compares them with hours that sun
 * recomputes from its own solar model. HijriDates runs under Robolectric because HijriDateList is
 * built with an application context. It freezes Joda-Time's clock on a Hijri date, and an @After
 * method restores the system clock.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;

import com.BelraRen.prayerPro.calculation.AstroMath;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.calculation.QiblaCalculator;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.chrono.IslamicChronology;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under every job that shows or schedules a time, the qibla angle or the Hijri date. */
@RunWith(Enclosed.class)
public class CalculationTest {

	public static class Calculators {

		// Each method's Fajr/Isha angles, Asr's shadow (madhab 0 and 1) and Umm al-Qura's fixed Isha give the sun's times.
		@Test
		public void timesMatchTheSunForEachMethodAndMadhab() {
			// Each row is {method, fajr angle, isha angle} in degrees below the horizon. For
			// example, {4, 18, 17} expects method 4's Fajr at -18° and Isha at -17°. Method 3 is
			// checked separately below because its Isha is not an angle.
			double[][] methods = { { 0, 19.5, 17.5 }, { 1, 18, 18 }, { 2, 15, 15 }, { 4, 18, 17 } };
			for (double[] m : methods) {
				// Madhab 0 is checked against a shadow factor of 1, and a zero offsets array keeps
				// every time unshifted.
				assertSun(calc(10, 8, 30.0444, 31.2357, 2, 0, (int) m[0], 0, new int[6]), 10, 8, 30.0444, 31.2357, 2, 1, m[1], m[2]);
			}
			// Madhab 1 is checked against shadow factor 2, which is the madhab plus one, as in the
			// other calls.
			assertSun(calc(20, 11, 40.7128, -74.006, -5, 1, 2, 0, new int[6]), 20, 11, 40.7128, -74.006, -5, 2, 15, 15);
			// spring, where a day off in the Julian date shows most
			assertSun(calc(10, 4, 40.7128, -74.006, -5, 0, 2, 0, new int[6]), 10, 4, 40.7128, -74.006, -5, 1, 15, 15);
			// Mecca with method 3. Fajr is checked at 18.5°, and Isha gets NaN so that assertSun
			// skips it. The next assertion instead requires Isha exactly 1.5 hours (90 minutes)
			// after maghrib.
			double[] mecca = calc(15, 1, 21.4225, 39.8262, 3, 0, 3, 0, new int[6]);
			assertSun(mecca, 15, 1, 21.4225, 39.8262, 3, 1, 18.5, Double.NaN);
			assertEquals(mecca[4] + 1.5, mecca[5], 1e-9);
		}

		// Beyond latitude 50, north or south: Fajr = sunrise - 2/7 night - 10 min, Isha = sunset + 2/7 night - 4 min; DLS adds one hour to all six.
		@Test
		public void highLatitudeTakesFajrAndIshaFromTheNightAndDlsAddsAnHour() {
			// London near midsummer with dst 1 and time zone 0. The expected clock times below
			// already include the summer hour.
			double[] bst = calc(21, 6, 51.5074, -0.1278, 0, 0, 2, 1, new int[6]);
			// London, 21 June 2025, as published in sunrise tables: sunrise 04:43, solar noon 13:02, sunset 21:21 BST.
			assertEquals(4 + 43 / 60.0, bst[1], 2 / 60.0);
			assertEquals(13 + 2 / 60.0, bst[2], 2 / 60.0);
			assertEquals(21 + 21 / 60.0, bst[4], 2 / 60.0);
			// The night is whatever the day leaves of 24 hours. Sunrise 4.717 and sunset 21.35
			// give a 16.633-hour day, a 7.367-hour night, and 2/7 of that is about 2.105 hours.
			double night = 24 - (bst[4] - bst[1]);
			// Fajr lands near 4.717 - 2.105 - 0.167 ≈ 2.445 (02:27), and Isha near 21.35 + 2.105 -
			// 0.067 ≈ 23.39 (23:23). The 1.5-minute tolerance is tighter than the 2 minutes used
			// for the solar events.
			assertEquals(bst[1] - 2 * night / 7 - 10 / 60.0, bst[0], 1.5 / 60);
			assertEquals(bst[4] + 2 * night / 7 - 4 / 60.0, bst[5], 1.5 / 60);
			// Ushuaia, 21 December: as far south, the same night rule gives real times.
			double[] south = calc(21, 12, -54.8019, -68.303, -3, 0, 2, 0, new int[6]);
			double southNight = 24 - (south[4] - south[1]);
			assertEquals(south[1] - 2 * southNight / 7 - 10 / 60.0, south[0], 1.5 / 60);
			assertEquals(south[4] + 2 * southNight / 7 - 4 / 60.0, south[5], 1.5 / 60);
			// Same place and day with dst 0. All six times, including the night-derived ones, must
			// be exactly one hour earlier, so the dst hour is a flat shift that changes nothing
			// else.
			double[] gmt = calc(21, 6, 51.5074, -0.1278, 0, 0, 2, 0, new int[6]);
			for (int i = 0; i < 6; i++) {
				assertEquals(gmt[i] + 1, bst[i], 1e-9);
			}
		}

		// Each stored offset (minutes) moves its own prayer only, in the order fajr, sunrise, dhuhr, asr, maghrib, isha.
		@Test
		public void offsetsMoveEachPrayerByItsMinutes() {
			// Distinct, mixed-sign values make any mix-up between indices show. For example, fajr
			// +5 means +5/60 ≈ 0.0833 h and maghrib -2 means -0.0333 h.
			int[] offsets = { 5, -3, 7, 11, -2, 13 };
			double[] base = calc(10, 8, 30.0444, 31.2357, 2, 0, 0, 0, new int[6]);
			double[] moved = calc(10, 8, 30.0444, 31.2357, 2, 0, 0, 0, offsets);
			for (int i = 0; i < 6; i++) {
				// Minutes become hours by dividing by 60. For example, isha's 13 minutes add
				// 0.2167 h to the base time.
				assertEquals("prayer " + i, base[i] + offsets[i] / 60.0, moved[i], 1e-6);
			}
		}

		// Qibla bearings (published, true north) west and east of Mecca, north and south of the equator.
		@Test
		public void qiblaMatchesKnownBearings() {
			// Bearings are degrees clockwise from true north with 1° tolerance. Results above 180
			// (Jakarta 295.15, Sydney 277.5) show the angle is reported on 0..360, not as a signed
			// value.
			assertEquals(118.99, QiblaCalculator.qiblaDirection(51.5074, -0.1278), 1); // London
			assertEquals(58.48, QiblaCalculator.qiblaDirection(40.7128, -74.006), 1); // New York
			assertEquals(136.14, QiblaCalculator.qiblaDirection(30.0444, 31.2357), 1); // Cairo
			assertEquals(295.15, QiblaCalculator.qiblaDirection(-6.2088, 106.8456), 1); // Jakarta, east of Mecca
			assertEquals(277.5, QiblaCalculator.qiblaDirection(-33.8688, 151.2093), 1); // Sydney, east of Mecca
			assertEquals(336.9, QiblaCalculator.qiblaDirection(21.3069, -157.8583), 1); // Honolulu, Mecca west the shorter way
		}

		// Every time and the qibla rest on AstroMath: its series and helpers agree with java.lang.Math.
		@Test
		public void astroMathAgreesWithJavaMath() {
			// Inputs cover large magnitudes and both signs, and the ±0.9/±1.1 pairs straddle |x| =
			// 1 from each side. acot is expected as 90 minus atan, so negative x gives values
			// above 90: x = -7 gives 90 + 81.87 = 171.87.
			for (double x : new double[] { -1000, -7, -1.5, -1.1, -0.9, -0.4, 0, 0.2, 0.6, 0.9, 1.1, 2.5, 40 }) {
				assertEquals("atan " + x, Math.toDegrees(Math.atan(x)), AstroMath.atanDeg(x), 1e-6);
				assertEquals("acot " + x, 90 - Math.toDegrees(Math.atan(x)), AstroMath.acotDeg(x), 1e-6);
			}
			// Inputs stay strictly inside -1..1, reaching ±0.999. acos is compared on its 0..180
			// range, so -0.5 must give 120.
			for (double x : new double[] { -0.999, -0.5, -0.1, 0, 0.3, 0.8, 0.999 }) {
				assertEquals("asin " + x, Math.toDegrees(Math.asin(x)), AstroMath.asinDeg(x), 1e-6);
				assertEquals("acos " + x, Math.toDegrees(Math.acos(x)), AstroMath.acosDeg(x), 1e-6);
			}
			// The first argument is y, as in Math.atan2. The points cover all four quadrants and
			// both axes: (2, 0) gives 90, (-2, 0) gives -90, and the origin gives 0, as Math.atan2
			// does.
			double[][] points = { { 1, 2 }, { 3, -1 }, { -2, -5 }, { 0.5, -0.25 }, { 2, 0 }, { -2, 0 }, { 0, 0 } };
			for (double[] p : points) {
				assertEquals("atan2 " + p[0] + "," + p[1], Math.toDegrees(Math.atan2(p[0], p[1])), AstroMath.atan2Deg(p[0], p[1]), 1e-6);
			}
			// Only whole exponents are tried. A negative one gives the reciprocal (2^-3 = 0.125),
			// and zero gives exactly 1.
			assertEquals(Math.pow(1.7, 5), AstroMath.power(1.7, 5), 1e-12);
			assertEquals(0.125, AstroMath.power(2, -3), 1e-12);
			assertEquals(1, AstroMath.power(9, 0), 0);
			// Wraps into 0..360: -30 becomes 330, 725 loses two turns to give 5, and -720 lands on
			// 0 rather than 360.
			assertEquals(330, AstroMath.normalizeDegrees(-30), 1e-9);
			assertEquals(5, AstroMath.normalizeDegrees(725), 1e-9);
			assertEquals(0, AstroMath.normalizeDegrees(-720), 1e-9);
		}

		/**
		 * Always uses year 2025, the same year that sun assumes, so both sides look at the same
		 * day.
		 */
		private static double[] calc(int day, int month, double lat, double lon, double tz, int madhab, int method, int dst, int[] offsets) {
			return new PrayerCalculator(day, month, 2025, lat, lon, tz, madhab, method, dst, offsets).computeAllTimes();
		}

		// Reference: NOAA's Solar Calculator, i.e. Meeus, Astronomical Algorithms ch. 25 (sun's apparent longitude with
		// nutation and aberration, equation of time), with the hour-angle formula for the twilight angles and Asr's
		// altitude acot(shadow + tan|lat - decl|); the app rounds up to the minute, hence 2 minutes.
		private static void assertSun(double[] t, int day, int month, double lat, double lon, double tz, int shadow, double fajr, double isha) {
			// The six reference hours, in the order calc returns them. Fajr and isha use their
			// negative twilight angles. Sunrise and maghrib use -0.833°, the usual allowance for
			// refraction and the sun's radius. Dhuhr is at transit, and Asr comes from the shadow
			// factor.
			double[] ref = { sun(day, month, lat, lon, -fajr, 0, -1), sun(day, month, lat, lon, -0.833, 0, -1),
					sun(day, month, lat, lon, -0.833, 0, 0), sun(day, month, lat, lon, 0, shadow, 1),
					sun(day, month, lat, lon, -0.833, 0, 1), sun(day, month, lat, lon, -isha, 0, 1) };
			for (int i = 0; i < 6; i++) {
				// A NaN reference skips that prayer. Math.acos also yields NaN when the sun never
				// reaches the altitude, so such a case goes unchecked rather than failing.
				if (!Double.isNaN(ref[i])) {
					// sun works in UTC, so tz is added. For example, a 3.0 UTC reference in Cairo
					// (tz 2) must match 5.0 local within 2 minutes.
					assertEquals(lat + " prayer " + i, ref[i] + tz, t[i], 2 / 60.0);
				}
			}
		}

		// UTC hours in 2025 at which the sun stands at altitude alt (or Asr's if shadow > 0), side -1 morning, 0 noon, 1 afternoon.
		private static double sun(int day, int month, double lat, double lon, double alt, int shadow, int side) {
			// Starts from noon estimated by longitude alone at 15° per hour: for Cairo, 12 -
			// 31.2357/15 ≈ 9.92 UTC. It then refines three times, because declination and the
			// equation of time depend on the instant being solved for.
			double utc = 12 - lon / 15, p = Math.toRadians(lat);
			for (int k = 0; k < 3; k++) {
				// t counts Julian centuries from the series' reference epoch at the current
				// estimate of the instant, so it is recomputed in every pass.
				double t = (java.time.LocalDate.of(2025, month, day).toEpochDay() + 2440587.5 + utc / 24 - 2451545) / 36525;
				// Mean longitude l0 and mean anomaly m, then eccentricity e, and om, whose sine
				// corrects lam and whose cosine corrects eps below.
				double l0 = Math.toRadians(280.46646 + 36000.76983 * t), m = Math.toRadians(357.52911 + 35999.05029 * t);
				double e = 0.016708634 - 0.000042037 * t, om = Math.toRadians(125.04 - 1934.136 * t);
				// Apparent longitude: the mean longitude plus the equation-of-centre terms in m,
				// minus the constant and om corrections.
				double lam = l0 + Math.toRadians((1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m)
						+ 0.000289 * Math.sin(3 * m) - 0.00569 - 0.00478 * Math.sin(om));
				double eps = Math.toRadians(23.439291 - 0.0130042 * t + 0.00256 * Math.cos(om));
				// d is the declination, and y = tan²(eps/2) is the factor the equation-of-time
				// series is written in.
				double d = Math.asin(Math.sin(eps) * Math.sin(lam)), y = Math.pow(Math.tan(eps / 2), 2);
				// The series is in radians. It is converted to degrees and multiplied by 4 minutes
				// per degree, so eq is in minutes.
				double eq = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
						- y * y / 2 * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m));
				// Asr's target altitude is acot(shadow + tan|lat - decl|), written as atan of the
				// reciprocal. When lat equals decl and the shadow factor is 1, it is atan(1) =
				// 45°.
				double a = shadow > 0 ? Math.atan(1 / (shadow + Math.tan(Math.abs(p - d)))) : Math.toRadians(alt);
				// Hour angle from cos H = (sin a - sin lat sin d) / (cos lat cos d). Noon (side 0)
				// needs none.
				double ha = side == 0 ? 0
						: Math.toDegrees(Math.acos((Math.sin(a) - Math.sin(p) * Math.sin(d)) / (Math.cos(p) * Math.cos(d))));
				// Minutes after UTC midnight: 720 at Greenwich, minus 4 per degree east. The hour
				// angle moves the result before (side -1) or after (side 1) transit, and eq is
				// subtracted. Dividing by 60 gives hours for the next pass.
				utc = (720 - 4 * (lon - side * ha) - eq) / 60;
			}
			return utc;
		}
	}

	/**
	 * Robolectric supplies the application context that HijriDateList is constructed with.
	 */
	@RunWith(RobolectricTestRunner.class)
	public static class HijriDates {

		@After
		public void realClock() {
			// Undoes setCurrentMillisFixed so the frozen instant does not carry into later tests
			// in the same JVM.
			DateTimeUtils.setCurrentMillisSystem();
		}

		// The seven labels roll back into a 30-day month and forward out of a 29-day one.
		@Test
		public void labelsRollOverMonthEnds() {
			// Today always sits at index 3, with three days before and three after. Here today is
			// 2 Rabi al-Thani, so looking back crosses into the 30-day Rabi al-Awwal, giving its
			// 29th and 30th.
			assertLabels(1446, 4, 2, "29 Rabi al-Awwal 1446", "30 Rabi al-Awwal 1446", "1 Rabi al-Thani 1446",
					"2 Rabi al-Thani 1446", "3 Rabi al-Thani 1446", "4 Rabi al-Thani 1446", "5 Rabi al-Thani 1446");
			// Today is 28 Shaban. Shaban ends at 29, so the labels jump from 29 to 1 Ramadan.
			assertLabels(1446, 8, 28, "25 Shaban 1446", "26 Shaban 1446", "27 Shaban 1446", "28 Shaban 1446",
					"29 Shaban 1446", "1 Ramadan 1446", "2 Ramadan 1446");
		}

		// At the year's end the labels cross Dhu al-Hijjah (29 days in a common year) and Muharram with the year.
		@Test
		public void labelsRollOverYearEnd() {
			// The expected 29-day Dhu al-Hijjah makes 1446 a common year in the chronology used.
			// The month name and year change together.
			assertLabels(1446, 12, 28, "25 Dhu al-Hijjah 1446", "26 Dhu al-Hijjah 1446", "27 Dhu al-Hijjah 1446",
					"28 Dhu al-Hijjah 1446", "29 Dhu al-Hijjah 1446", "1 Muharram 1447", "2 Muharram 1447");
			// From 2 Muharram 1447, three days back reaches 28 Dhu al-Hijjah of the previous year.
			assertLabels(1447, 1, 2, "28 Dhu al-Hijjah 1446", "29 Dhu al-Hijjah 1446", "1 Muharram 1447",
					"2 Muharram 1447", "3 Muharram 1447", "4 Muharram 1447", "5 Muharram 1447");
		}

		private static void assertLabels(int year, int month, int day, String... expected) {
			// Noon on the given date, built in Joda's IslamicChronology, is frozen as "now", which
			// keeps the instant well inside that day.
			DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, 12, 0, IslamicChronology.getInstance()).getMillis());
			List<?> labels = new HijriDateList(RuntimeEnvironment.getApplication()).buildMonthNames();
			assertEquals(Arrays.asList(expected), labels);
		}
	}
}
