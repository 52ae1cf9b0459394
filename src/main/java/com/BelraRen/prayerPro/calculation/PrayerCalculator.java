package com.BelraRen.prayerPro.calculation;

/**
 * Class to keep calculations required for the prayer class
 */
public class PrayerCalculator {

    private double fajr;
    private double sunrise;
    private double dhuhr;
    private double asr;
    private double sunset;
    private double maghrib;
    private double isha;
    private double hourAngle;
    private double declinationAngle;
    private int dst = 0;

    // Used internally
    private int year;
    private int month;
    private int dayOfMonth;
    private double latitude;
    private double longitude;
    private double timeZone;
    private int asrFactor;
    private int method;
    private int[] offsets;
    private double julianDate;
    /**
     * First-pass guesses as fractions of a day (5h, 6h, 12h, 13h, 18h, 18h, 18h) for fajr,
     * sunrise, dhuhr, asr, sunset, maghrib and isha. setJulianTimes overwrites them after the
     * first pass.
     */
    private double[] times = { 5.0 / 24.0, 6.0 / 24.0, 12.0 / 24.0, 13.0 / 24.0, 18.0 / 24.0, 18.0 / 24.0,
            18.0 / 24.0 };

    public PrayerCalculator(int dayOfMonth, int month, int year, double latitude, double longitude,
            double timeZone, int asrFactor, int method, int dst, int[] offsets)
    {
        this.dayOfMonth = dayOfMonth;
        this.month = month;
        this.year = year;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
        this.asrFactor = asrFactor;
        this.method = method;
        this.dst = dst;
        // Fixed at construction; every compute method reads this field.
        julianDate = julianDay(this.dayOfMonth, this.month, this.year);

        this.offsets = offsets;

    }

    private int getDst() {
        return dst;
    }

    /**
     * Computes the Julian date for a given date
     */
    public double julianDay(int day, int month, int year) {
        // January and February count as months 13 and 14 of the previous year, so any leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        // Gregorian calendar correction, e.g. year 2000 gives a = 20 and b = 2 − 20 + 5 = -13.
        int b = 2 - a + (a / 4);
        // Integer parts plus -1524.5 always leave a fraction of .5, a Julian date at 0h.
        return b + day + (int) (365.25 * (year + 4716)) + (int) (30.6001 * (month + 1)) - 1524.5;
    }

    /**
     * Returns the equation of time used for the midday (Dhuhr) time
     */
    public double computeTransit(double jDate, double time)
    {
        // Days since the 2451545.0 epoch; time adds the fraction of the day being refined.
        double d = jDate - 2451545.0 + time;
        // Mean anomaly g and mean longitude L of the sun, in degrees.
        double g = AstroMath.normalizeDegrees(357.529 + 0.98560028 * d);
        double L = AstroMath.normalizeDegrees(280.459 + 0.98564736 * d);
        // Ecliptic longitude q, and obliquity e just below.
        double q = L + 1.915 * AstroMath.sinDeg(g) + 0.020 * AstroMath.sinDeg(2 * g);
        double R = 1.00014 - 0.01671 * AstroMath.cosDeg(g) - 0.00014 * AstroMath.cosDeg(2 * g);
        double e = 23.439 - 0.00000036 * d;
        double c_1 = AstroMath.cosDeg(e) * AstroMath.sinDeg(q);

        double c_2 = AstroMath.cosDeg(q);
        // Right ascension in hours, 15 degrees per hour.
        double RA = AstroMath.atan2Deg(c_1, c_2) / 15.0;

        // Equation of time in hours. It can be off by ±24 when L and RA fall on either side of 0h;
        // normalizeHours(12 − x) in the callers absorbs that.
        return L / 15.0 - normalizeHours(RA);
    }

    /**
     * Returns the sun's declination angle
     */
    public double computeDeclination(double jDate, double time) {
        double d = jDate - 2451545.0 + time;
        double g = 357.529 + 0.98560028 * d;
        double q = (280.459 + 0.98564736 * d + 1.915 * AstroMath.sinDeg(g) + 0.020 * AstroMath.sinDeg(2 * g));
        double R = 1.00014 - 0.01671 * AstroMath.cosDeg(g) - 0.00014 * AstroMath.cosDeg(2 * g);
        double e = 23.439 - 0.00000036 * d;
        double c_1 = AstroMath.sinDeg(e) * AstroMath.sinDeg(q);
        // Declination = asin(sin e · sin q).
        return AstroMath.asinDeg(c_1);
    }

    /**
     * Computes the time (in hours) the sun needs from midday to reach the given
     * angle below the horizon
     */
    public double computeHourAngle(double angle, double time1) {
        declinationAngle = computeDeclination(julianDate, time1);
        // cos H = (−sin a − sin φ sin δ) / (cos φ cos δ). When the sun never reaches the angle,
        // the argument leaves [-1, 1] and the result is NaN.
        double result = AstroMath.acosDeg((-AstroMath.sinDeg(angle) - AstroMath.sinDeg(latitude)
                * AstroMath.sinDeg(declinationAngle))
                / (AstroMath.cosDeg(latitude) * AstroMath.cosDeg(declinationAngle))) / 15.0;
        return result;

    }

    /**
     * Normalizes the time in hours to be between 0 and 24
     */
    private double normalizeHours(double h) {
        // -1.5 becomes 22.5 and 25 becomes 1.
        h = h - (Math.floor(h / 24.0) * 24.0);
        h = (h < 0) ? (h + 24) : h;
        return h;
    }

    /**
     * Converts the computed times to local time, rounds them up to the minute
     * and applies daylight saving time
     */
	private double[] applyOffsets(double[] prayerTime)
	 {
	 for(int i=0;i<prayerTime.length;i++)
	 {
		 // Times are computed against the meridian at longitude 0, so this shifts by 4 minutes per
		 // degree and adds the zone. Example: longitude 30 in zone 2 gives +2 − 2 = 0.
		 prayerTime[i]=prayerTime[i]+timeZone-longitude/15.0;
		 // 5.01h is 300.6 min, which becomes 301 min, or 5.0167h.
		 // Prayer times are rounded up to 1 minute, plus a thousandth of one so that readers
		 // truncating (t - hours) * 60 get that minute despite floating-point error.
		 prayerTime[i]=(Math.ceil(prayerTime[i]*60)+0.001)/60.0;
		 // Only a dst of exactly 1 adds an hour.
		 prayerTime[i]=(getDst()==1)?(prayerTime[i]+1):prayerTime[i];
	 }
	 return prayerTime;
	 }

    public double computeDhuhr()
    {
        hourAngle = computeTransit(julianDate, times[2]);
        return normalizeHours(12 - hourAngle);

    }

    public double computeEventTime(double time1) {
        hourAngle = computeTransit(julianDate, time1);
        return normalizeHours(12 - hourAngle);
    }

    public double computeSunrise() {
        // 0.8333 degrees below the horizon is the usual sunrise and sunset altitude.
        return computeEventTime(times[1]) - computeHourAngle(0.8333, times[1]);
    }

    public double computeSunset() {
        return computeEventTime(times[5]) + computeHourAngle(0.8333, times[4]);
    }

    public double computeAsr(double shadowRatio, double time1) {
        double declinationAngle2 = computeDeclination(julianDate, time1);
        double eventTime2 = computeEventTime(time1);
        double h = AstroMath.acosDeg((-AstroMath.sinDeg(shadowRatio) - AstroMath.sinDeg(declinationAngle2)
                * AstroMath.sinDeg(latitude))
                / (AstroMath.cosDeg(declinationAngle2) * AstroMath.cosDeg(latitude))) * (1.0 / 15.0);
        // The Asr angle arrives negated (the sun is above the horizon), so this adds h after noon.
        return eventTime2 + ((shadowRatio > 90) ? -h : h);
    }

    public double computeAsrTime() {
        double declinationAngle2 = computeDeclination(julianDate, times[3]);
        // asrFactor 0 gives a shadow ratio of 1, and 1 gives 2.
        double shadowRatio = asrFactor + 1;

        // Sun altitude at Asr is acot(ratio + tan|φ − δ|). It is negated to fit the below-horizon
        // sign convention of the acos formula.
        return computeAsr(-AstroMath
                .acotDeg(shadowRatio + AstroMath.tanDeg(Math.abs(latitude - declinationAngle2))), times[3]);
    }

    /**
     * Compute Fajr and Isha
     */
    public double[] computeFajrIsha()
    {
        double fajr = 0;
        double isha = 0;
        // Within 50 degrees of the equator, north or south, the twilight angles apply.
        if (Math.abs(latitude) <= 50)
        {
            // Fajr and isha depression angles for methods 0–4. Any other method yields 0 for both.
            switch (method) {

                case 0:
                    fajr = computeEventTime(times[0]) - computeHourAngle(19.5, times[0]);
                    isha = computeEventTime(times[6]) + computeHourAngle(17.5, times[6]);
                    break;
                case 1:
                    fajr = computeEventTime(times[0]) - computeHourAngle(18, times[0]);
                    isha = computeEventTime(times[6]) + computeHourAngle(18, times[6]);
                    break;
                case 2:
                    fajr = computeEventTime(times[0]) - computeHourAngle(15, times[0]);
                    isha = computeEventTime(times[6]) + computeHourAngle(15, times[6]);
                    break;
                case 3:
                    fajr = computeEventTime(times[0]) - computeHourAngle(18.5, times[0]);
                    // Reads the maghrib field, so computeTimes must set maghrib before calling
                    // this.
                    isha = maghrib + 1.5; // fixed interval of 90 minutes after maghrib
                    break;
                case 4:
                    fajr = computeEventTime(times[0]) - computeHourAngle(18, times[0]);
                    isha = computeEventTime(times[6]) + computeHourAngle(17, times[6]);
                    break;
                default:
                    fajr = 0;
                    isha = 0;
            }
        } else {
            // high latitudes: derive fajr and isha from the length of the night
            double nightLength = 24 - (sunset - sunrise);
            fajr = sunrise - 2 * nightLength / 7 - 1 / 6.0;
            isha = sunset + 2 * nightLength / 7 - 4 / 60.0;
        }
        return new double[] { fajr, isha };
    }

    /**
     * Computes fajr, sunrise, dhuhr, asr, maghrib and isha in hours, with the
     * offsets (in minutes) added
     */
    public double[] computeTimes()
    {
        dhuhr = computeDhuhr();
        sunrise = computeSunrise();
        // Sunrise, sunset and maghrib must be assigned before computeFajrIsha, which reads them as
        // fields.
        sunset = computeSunset();
        asr = computeAsrTime();
        maghrib = sunset;
        double[] fajrIsha = computeFajrIsha();
        fajr = fajrIsha[0];
        isha = fajrIsha[1];
        // Six results (fajr, sunrise, dhuhr, asr, maghrib, isha) with offsets given in minutes, so
        // offsets needs at least six entries. Sunset is not returned.
        return new double[] { fajr + offsets[0] / 60.0, sunrise + offsets[1] / 60.0, dhuhr + offsets[2] / 60.0, asr + offsets[3] / 60.0,maghrib + offsets[4] / 60.0, isha + offsets[5] / 60.0 };
    }

    /**
     * Computes the times twice, using the first result as the day fractions of
     * the second pass, then converts them to local time
     */
    public double[] computeAllTimes() {
        // The first pass runs from the fixed guesses. Its results, offsets included and not yet
        // converted to local time, seed the second pass, which applyOffsets then converts.
        setJulianTimes(computeTimes());
        return applyOffsets(computeTimes());
    }

    /**
     * Maps the six results onto seven slots: maghrib fills both slot 4 and slot 5, and isha moves
     * to slot 6.
     */
    private void setJulianTimes(double[] times2) {
        times[0] = times2[0] / 24.0;
        times[1] = times2[1] / 24.0;
        times[2] = times2[2] / 24.0;
        times[3] = times2[3] / 24.0;
        times[4] = times2[4] / 24.0;
        times[5] = times2[4] / 24.0;
        times[6] = times2[5] / 24.0;

    }
}
