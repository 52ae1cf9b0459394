/*
 * Holds one prayer time's name, date, hour, minute and id, and a Date built from them in the
 * default time zone.
 */
package com.BelraRen.prayerPro.calculation;

import java.util.Date;

public class PrayerTimeEntry {
    String name;
    int day;
    int month;
    int year;
    int hour;
    int minute;
    int prayerId;
    Date date;

    public PrayerTimeEntry(String name, int day, int month, int year, int hour,
            int minute, int prayerId) {
        super();
        this.name = name;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.prayerId = prayerId;
        // The deprecated Date constructor counts years from 1900 and months from 0, so month 1
        // becomes 0.
        date = new java.util.Date((year - 1900), month - 1, day, hour, minute);
        date.setSeconds(0);
    }

    public int getPrayerId() {
        return prayerId;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public Date getDate() {
        return date;
    }

}
