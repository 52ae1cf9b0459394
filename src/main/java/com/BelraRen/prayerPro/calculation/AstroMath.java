package com.BelraRen.prayerPro.calculation;

/**
 * Provides various trigonometric functions and some basic calculations using
 * Degree as input
 */
public class AstroMath {
    public static double radToDeg = 180.0 / Math.PI;
    public static double degToRad = Math.PI / 180.0;

    /**
     * Normalizes an angle to be in the range 0-360 degrees
     */
    public static double normalizeDegrees(double angle) {
        // Wraps any angle into [0, 360): -30 becomes 330 and 725 becomes 5.
        double result = angle - (Math.floor(angle / 360.0) * 360.0);
        return result < 0.0 ? result + 360.0 : result;
    }

    public static double sinDeg(double angle) {
        return Math.sin(degToRad * angle); // Math functions take radians
    }

    public static double cosDeg(double angle) {
        return Math.cos(degToRad * angle); // Math functions take radians
    }

    public static double tanDeg(double angle) {
        return Math.tan(degToRad * angle); // Math functions take radians
    }

    public static double asinDeg(double val) {
        // Half-angle identity asin(x) = 2·atan(x / (1 + sqrt(1 − x²))), which keeps the atan
        // argument within [-1, 1] for |x| ≤ 1. Example: 0.5 gives 2·atan(0.268) = 30. For |x| > 1
        // the square root is NaN and so is the result.
        return atanDeg(val / (Math.sqrt(1.0 - power(val, 2)) + 1.0)) * 2.0;
    }

    public static double acosDeg(double val) {
        // Relies on acos(x) = 90 − asin(x).
        return 90.0 - asinDeg(val);
    }

    /**
     * atan approximated by its series expansion, result in degrees
     */
    public static double atanDeg(double value) {
        double xVal = 0;
        double sum = 0;
        int sign = -1;
        // Below 1 uses x − x³/3 + x⁵/5 …. At 1 and above, the else branch sums −atan(1/x) from
        // powers of 1/x and shifts it by ±π/2 according to sign.
        if (Math.abs(value) < 1.0) {
            sign = -1;
            xVal = value;
            for (int i = 3; i < 300; i += 2) {
                xVal += sign * power(value, i) / i;
                sign *= -1;
            }
        } else {
            sign = -1;
            for (int i = 1; i < 300; i += 2) {
                sum += sign * 1 / (power(value, i) * i);
                sign *= -1;
            }
            // atan(x) = π/2 − atan(1/x) for x ≥ 1, and −π/2 − atan(1/x) for x ≤ -1.
            xVal = (value >= 1) ? Math.PI / 2 + sum : sum - Math.PI / 2;
        }

        return xVal * radToDeg; // return value in degrees
    }

    /**
     * Uses atan function to get the same sign as x and y
     */
    public static double atan2Deg(double y, double x) {
        // Stays 0 when no branch assigns it, e.g. at the origin.
        double angle = 0;
        if (x > 0.0) {
            angle = atanDeg(y / x);
        } else if (x == 0.0) { // line x equal to 0 (y axis)
            if (y > 0.0) { // point y positive (above x axis) (equal to 90)
                angle = 90;
            } else if (y < 0.0) { // point y negative (below x axis) (equal to
                                  // -90)
                angle = -90;
            }
        } else if (x < 0.0) { // points on quad (2 & 3)
            if (y > 0.0) { // point y positive, quad (2)
                // y/x is negative here, so adding 180 lands in (90, 180).
                angle = atanDeg(y / x) + 180.0;
            } else if (y < 0.0) { // point y negative, quad (3)
                angle = atanDeg(y / x) - 180.0;
            }
        }
        return angle; // return value in degrees
    }

    public static double acotDeg(double q) {
        // acot(q) = 90 − atan(q), in (0, 180).
        return 90.0 - atanDeg(q);
    }

    /**
     * Raises base to an integer exponent by repeated multiplication or division
     */
    public static double power(double base, int exp)
    {
        // A negative exponent divides instead, e.g. power(2, -3) = 0.125. Base 0 with a negative
        // exponent gives Infinity.
        double result = 1;
        if (exp == 0) {
            return 1;
        } else if (exp > 0) {
            while (exp > 0) {
                result *= base;
                --exp;
            }
        } else if (exp < 0) {
            while (exp < 0) {
                result /= base;
                ++exp;
            }
        }
        return result;
    }

}
