/*
 * A plain record with public mutable fields; dls, mazhab and way are bare integers with no checks.
 */
package com.BelraRen.prayerPro.data;

/**
 * One row of the Countries table. Its code names the country's city table, city_ plus the code.
 */
public class Country {

public String code;
public String continentCode;
public int dls;
public int mazhab;
public int way;
public String englishName;
public String arabicName;
public String englishFullName;

}
