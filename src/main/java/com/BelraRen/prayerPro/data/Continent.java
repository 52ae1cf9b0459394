/*
 * Plain holder for one Continents row: its Code, En_Name and Ar_Name values.
 */
package com.BelraRen.prayerPro.data;

public class Continent{

public String code;
public String englishName;
public String arabicName;
	
}
