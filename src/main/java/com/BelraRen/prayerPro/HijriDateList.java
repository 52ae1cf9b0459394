package com.BelraRen.prayerPro;

import android.content.Context;
import android.util.Log;

import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * Reads the saved position into offset; buildMonthNames never uses it.
 */
public class HijriDateList {
	Context context;
	PrayerPreferences prefs;
	DateTime now, hijriDate;
	int offset;

	public HijriDateList(Context context) {
		this.context = context;
		prefs = new PrayerPreferences(context);
		offset = prefs.getPosition();
	}

	// Builds seven Hijri date labels, from three days before today to three days after
	public ArrayList buildMonthNames() {

		ArrayList returnList = new ArrayList();
		now = DateTime.now();
		hijriDate = now.withChronology(IslamicChronology.getInstance());
		int x = 0;
		// x counts the tries and y runs from -3, so seven offsets are tried. An offset that
		// matches no branch adds nothing and leaves fewer than seven labels.
		for (int y = -3; x < 7; y++) {
			// odd months have 30 days, even months 29
			int daysInMonth = 29 + getParity(hijriDate.getMonthOfYear());
			if ((hijriDate.getDayOfMonth()+y > 0) && (hijriDate.getDayOfMonth()+y < daysInMonth + 1)) {
				returnList.add(hijriDate.getDayOfMonth() + y
						+ " "
						+ context.getResources().getStringArray(
								R.array.HIJRI_MONTHS)[hijriDate.getMonthOfYear() - 1] + " "
						+ hijriDate.getYear());
				Log.d("tag2", "month" + hijriDate.getMonthOfYear());
			} else if (hijriDate.getDayOfMonth() +y <= 0) {
				// A day at or below zero rolls back into the previous array entry. With
				// getDayOfMonth() at 2 and y at -3 the day is -1, and a previous month of 30 days turns it
				// into 29.
				if ((hijriDate.getMonthOfYear() - 1) > 0) {
					int daysInPreviousMonth = 29 + getParity(hijriDate.getMonthOfYear() - 1);
					returnList.add(hijriDate.getDayOfMonth()+y + daysInPreviousMonth  + " "
							+ context.getResources().getStringArray(
									R.array.HIJRI_MONTHS)[hijriDate.getMonthOfYear() - 2] + " "
							+ hijriDate.getYear());
				} else if ((hijriDate.getMonthOfYear() - 1) == 0) {
					// The first entry wraps to index 11 with getYear() lowered by one, always counting
					// 29 days.
					returnList.add(hijriDate.getDayOfMonth()+y + 29  + " "
							+ context.getResources().getStringArray(
									R.array.HIJRI_MONTHS)[11] + " "
							+ (hijriDate.getYear() - 1));
				}

			}else if (hijriDate.getDayOfMonth()+y >= daysInMonth + 1) {
                if (hijriDate.getMonthOfYear() < 12) {

                    returnList.add(hijriDate.getDayOfMonth()+y - daysInMonth + " "
                            + context.getResources().getStringArray(
                                    R.array.HIJRI_MONTHS)[hijriDate.getMonthOfYear()] + " "
                            + hijriDate.getYear());
                }else if (hijriDate.getMonthOfYear() == 12){
                    // Past entry 12 the label wraps to index 0 with getYear() raised by one.
                    returnList.add(hijriDate.getDayOfMonth()+y - daysInMonth + " "
                            + context.getResources().getStringArray(
                            R.array.HIJRI_MONTHS)[0] + " "
                            + (hijriDate.getYear() + 1) );
                }
            }
			x++;

		}
		return returnList;

	}

	int getParity(int month) {
		return month % 2;
	}
}
