/*
 * A plain record with public, mutable fields and no behaviour of its own.
 */
package com.BelraRen.prayerPro.data;

/**
 * One row of a city_ table; timeZone is in whole hours.
 */
public class City {

public int locId;
public float latitude;
public float longitude;
public int timeZone;
public String city;
public String arabicName;
public String country;
public int region;

}
